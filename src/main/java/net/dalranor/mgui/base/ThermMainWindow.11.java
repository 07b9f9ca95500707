package net.dalranor.mgui.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.LTextPage;
import net.dalranor.mproj.TechnicalSystemsKernel;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.utils.DMath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ThermMainWindow extends Shell {
	private Text desigProjEdit;
	private Text dateEdit;
	private Text postalCodeTwoEdit;
	private Text consAdrssEdit;
	private Text placeEdit;
	private Text postCodeOneEdit;
	private Text nconsEdit;
	private Text nameEdit;
	private Text inscEdit;
	private Text freguesiaNumberEdit;
	private Text matrizEdit;
	private Text altConsEdit;
	private Text distWaterEdit;
	private Text consAdrss2Edit;
	private Text reqNameEdit;
	private Text reqAdressEdit;
	private Text nifEdit;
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
	private Text latEdit;
	private Text longEdit;
	private Text processDateEdit;
	private Text ownerMajorPCode;
	private Text ownerMinorPCode;
	private Text perRepEdit;
	private Text ownerDoorEdit;
	private Text ownerFloorEdit;
	private Text supervisorName;
	private Combo supervisorAssCombo;
	private Text supervisorInsEdit;
	private Text supervisorCompany;



	void calculationsExportProject() {
		// Export is blocked entirely when the core worker does not allow it; nothing else in the
		// method runs.
		if (!Globals.coreWorker.mayExport) {
		    String mesg = "Está a trabalhar em demonstração.\n\nNesta situação "
		    		+"apenas pode exportar ficheiros xml e pdf ou imprimir nos primeiros "+
		            "15 minutos de utilização.";
		    GUIAux.showWarningMessage(this, "Exportar pdf",mesg);
		    return;
		}
		// The HTML edit flag is switched off for the whole export and put back from inEdition at
		// the end; the early returns below leave it off, so any new exit after this point must
		// restore it too.
		boolean inEdition = Globals.coreWorker.isEditHtmlPage();
		Globals.coreWorker.setEditHtmlPage(false);

		Project project = Globals.coreWorker.getActiveProject();
		if (project == null) {
		    String mesg = "Não possui nenhum processo seleccionado.";
		    GUIAux.showWarningMessage(this, "Erro", mesg);
		    return;
		}

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
		    String mesg = "Não possui nenhuma fracção seleccionada.";
		    GUIAux.showWarningMessage(this, "Erro", mesg);
		    return;
		}
		// Exporting a unit that is an improvement measure needs an explicit yes from the user.
		if (unit.isImprovementMeasure()) {
		    String mesg = "A fracção seleccionada a exportar corresponde a uma medida de melhoria\n" +
		            "Quer continuar ?";
		    int res = GUIAux.showQuestionMessage(this,
		            "Aviso",
		            mesg, SWT.YES | SWT.NO);
		    if (res == SWT.NO) return;
		}
		
		boolean allUnits = false;
		// The choice dialog only appears when there is more than one unit; with one unit allUnits
		// stays false and only that unit is exported.
		if (project.getNumberOfUnits()>1) {
		   ExportAllUnitsSelect dialog = new ExportAllUnitsSelect(this);
		   int res = dialog.open();
		   if (res == ExportAllUnitsSelect.CANCELED) return;
		   if (res == ExportAllUnitsSelect.ALL_UNITS) allUnits = true;
		}

		// Se existe mais do que uma fração
		if (project.getNumberOfUnits() > 1 && !allUnits) {
		    if (project.getRehContextType() == REHContextTypeEn.PRECERT) {
		        String mesg = "Para exportar o caderno completo da memória descritiva "
		                + "é necessário escolher exportar todas as fracções.";
		        GUIAux.showWarningMessage(this, "Aviso", mesg);
		    }
		} else {
		    project.setVar("CREATE_PDF_INDEX", true);
		}

		// With more than 10 units exported together the user decides on the index, and the answer
		// overrides the value set above.
		if (allUnits && project.getNumberOfUnits() > 10) {
		    String mesg = "Deseja exportar o índice nos cadernos pdf (não aconselhável em processos com muitas frações)?\n";
		    int res = GUIAux.showQuestionMessage(this, "Criar índice", mesg, SWT.YES | SWT.NO);
		    if (res == SWT.NO) {
		        project.setVar("CREATE_PDF_INDEX", false);
		    } else {
		        project.setVar("CREATE_PDF_INDEX", true);
		    }
		}
		
		String ppath = Globals.pref.getStringPreference("PROGRAM_PATH", "");
	    File exportCode = new File(ppath + "/base/exportBook.js");

	    StringBuilder contents = new StringBuilder();
	    try {
            // The export script is read line by line and every line gets a trailing newline, so a
            // file whose last line has no newline still ends with one.
            BufferedReader input = new BufferedReader(new FileReader(exportCode));
            try {
                String line = null; // not declared within while loop
                while ((line = input.readLine()) != null) {
                    contents.append(line + "\n");
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            String mess = "Não foi possível abrir o ficheiro de exportação para pdf";
            GUIAux.showWarningMessage(this, "Erro", mess);
            return;
        }

        // Now update all descriptions
        Globals.coreWorker.resetFastDescriptions();
        // Fast descriptions stay on only while the export page is built and are turned off again
        // at the end, so the rest of the program goes back to the normal descriptions.
        Globals.coreWorker.m_useFastDescriptions = true;

        // The script text is wrapped in "(% ... %)" before it is handed to LTextPage; the page
        // takes the whole file as one code block.
        String code = "(% " + contents.toString() + " %)";

        LTextPage textPage = new LTextPage();
        textPage.m_exportAllUnits = allUnits;
        textPage.createPage(code,null);
        textPage.result();
        
	    // Check the size of the peritagem report file
	    String path = perRepEdit.getText();
	    if (!path.isEmpty()) {
	        File rfile = new File(path);
	        long fsize = rfile.length();
	        int kb_size = (int) (fsize / 1024);
	        // The limit is in kilobytes: 1024 * 3 = 3072 KB, so a 3,200,000-byte file (3125 KB) is
	        // rejected while a 3,000,000-byte file (2929 KB) passes; integer division drops the
	        // remainder below 1 KB.
	        if (kb_size > (1024 * 3)) {
	            String str_msg = String.format("O ficheiro do relatório de peritagem possui mais do que %d Mb\n" +
	                    "Deve remover ou alterar a dimensão das fotografias.", 2);
	            GUIAux.showWarningMessage(this, "Tamanho do ficheiro", str_msg);
	            perRepEdit.setText("");
	            unit.setPathVar("PQ_REPORT", "");
	        }
	    }
	    
	    // For a single-unit export the shared report paths of the current unit are copied onto the
	    // first REH or RECS unit when the project marks those documents as equal for all units, so
	    // the shared copy matches what was just exported.
	    if (!allUnits) {
	        Unit firstUnit = null;
	        // take into account possible common documents
	        if (unit.getUnitType() == UnitTypeEn.EHSC) {
	            firstUnit = ProjectAux.getFirstRehUnit(project);
	            if (project.m_allREHRPDocumentsAreEqual)
	                firstUnit.setPathVar("PQ_REPORT", unit.getPathVar("PQ_REPORT"));

	            if (project.m_allREHFCDocumentsAreEqual)
	                firstUnit.setPathVar("FC_REPORT", unit.getPathVar("FC_REPORT"));

	            if (project.m_allREHRVDocumentsAreEqual)
	                firstUnit.setPathVar("VENT_CALC_REPORT", unit.getPathVar("VENT_CALC_REPORT"));
	        } else {
	            firstUnit = ProjectAux.getFirstRecsUnit(project);
	            if (project.m_allRECSRPDocumentsAreEqual)
	                firstUnit.setPathVar("PQ_REPORT", unit.getPathVar("PQ_REPORT"));

	            if (project.m_allRECSFCDocumentsAreEqual)
	                firstUnit.setPathVar("FC_REPORT", unit.getPathVar("FC_REPORT"));

	            if (project.m_allRECSRVDocumentsAreEqual)
	                firstUnit.setPathVar("VENT_CALC_REPORT", unit.getPathVar("VENT_CALC_REPORT"));
	        }
	    }
	    // Locked documents are refreshed after the shared paths change and before the properties
	    // view is repopulated, so the view shows the updated paths.
	    ProjectAux.updateProjectLockedDocuments(project);
	    populateFractionProperties();
	    Globals.coreWorker.setProjectChanged();

	    Globals.coreWorker.setEditHtmlPage(inEdition);
	    Globals.coreWorker.m_useFastDescriptions = false;
	}
	
	/**
	 * Copies the owner, designer, construction technician and supervisor fields into the project;
	 * every text is trimmed before it is stored.
	 */
	private void projTecEditDone() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project == null) return;

	    People owner = project.getOwner();
	    People designer = project.getDesigner();
	    People consTech = project.getTechnician();
	    People supervisor = project.getSupervisor();

	    String ownernif = nifEdit.getText().trim();
	    // Spaces anywhere in the NIF are removed, not only at the ends, and the cleaned value is
	    // written back to the field before it is stored.
	    if (ownernif.contains(" ")) {
	        ownernif = ownernif.replace(" ", "");
	        nifEdit.setText(ownernif);
	        String mess = "O NIF do proprietário não pode possuir espaços\n"
	                + "Estes foram removidos.";
	        GUIAux.showWarningMessage(this, "NIF", mess);
	    }

	    // Data
	    owner.setName(reqNameEdit.getText().trim());
	    owner.setNif(ownernif);
	    owner.setEmail(reqMailEdit.getText().trim());
	    owner.setProfessionalNumber(reqProfEdit.getText().trim());
	    owner.setMajorpcode(ownerMajorPCode.getText().trim());
	    owner.setMinorpcode(ownerMinorPCode.getText().trim());
	    owner.setDoor(ownerDoorEdit.getText().trim());
	    owner.setFloor(ownerFloorEdit.getText().trim());

	    designer.setName(projNameEdit.getText().trim());
	    designer.setProfessionalNumber(projInscNEdit.getText().trim());
	    designer.setCompany(projEntEdit.getText().trim());

	    consTech.setName(respConstName.getText().trim());
	    consTech.setProfessionalNumber(respConsInsEdit.getText().trim());
	    consTech.setCompany(constEnterEdit.getText().trim());

	    supervisor.setName(supervisorName.getText().trim());
	    supervisor.setProfessionalNumber(supervisorInsEdit.getText().trim());
	    supervisor.setCompany(supervisorCompany.getText().trim());

	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    try {
	        // An unparsable date keeps the previous project date and resets the field to it in
	        // dd/MM/yyyy form.
	        project.setDate(sdf.parse(dateEdit.getText()));
	    } catch (ParseException e) {
	        GUIAux.showWarningMessage(this,"Erro", "A data deve ser no formato DD/MM/AAAA");
	        dateEdit.setText(sdf.format(project.getDate()));
	    }

	    Globals.coreWorker.setProjectChanged();
	}

	/**
	 * Rogue technical functions are cleared on every unit of the project before the results are
	 * recomputed and the data checks run.
	 */
	private void updateBtnClicked() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project != null) {
	        for (Unit unit : project.getUnitLst()) {
	            TechnicalSystemsKernel.clearRogueTechnicalFunctions(unit);
	        }
	    }
	    updateUnitResults();
	    checkDataDefined();
	    checkDefaultUwdnByISO10077();
	}

	private void editBuildingDescriptionBtnClicked() {
	    ProjectDescriptionWindow win = new ProjectDescriptionWindow(this);
	    win.open();
	    updateProjectDescription();
	}
	
	private void imagemBtnClicked() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    Project project = Globals.coreWorker.getActiveProject();
	    if (frac != null && project != null) {

	        // The dialog starts in the user home, then the last used location if it still exists,
	        // and the unit's own image path wins over both.
	        String base_dir = System.getProperty("user.home");
	        String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
	        if (lused_path != null) {
	            File nfile = new File(lused_path);
	            if (nfile.exists()) {
	                base_dir = lused_path;
	            }
	        }
	            
	        if (frac.getImagePath() != null && !frac.getImagePath().isEmpty()) {
	            base_dir = frac.getImagePath();
	        }
	        
	        FileDialog fileDialog;
	        fileDialog = new FileDialog(this);
	        fileDialog.setText("Abrir imagem");
	        fileDialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.JPG;*.JPEG",
	        "*.*" });                

	        fileDialog.setFilterNames(new String[] { "Ficheiros Jpeg (*.jpg)", "Todos os ficheiros (*.*)" });

	        fileDialog.setFilterPath(base_dir);
	        String fileName = fileDialog.open();
	        if (fileName != null) {
	            // The whole chosen file name is stored as the last used location, not only its
	            // folder.
	            Globals.pref.setPreference("LAST_DIR_USED", fileName);
	            
	            // Verifica tamanho
	            File cFile = new File(fileName);
	            if (!cFile.isFile()) {
	                GUIAux.showWarningMessage(this, "Erro", "O ficheiro escolhido não é válido");
	                return;
	            }
	            
	            long fsize = cFile.length();
	            int kb_size = (int) (fsize / 1024);
	            // The image limit comes from the MAX_IMAGE_SIZE preference in KB, 250 when unset;
	            // a 256,000-byte file is exactly 250 KB and is accepted.
	            int max_size = Globals.pref.getIntegerPreference("MAX_IMAGE_SIZE", 250);

	            if (kb_size > max_size) {
	                String str_msg = String.format("A imagem possui mais do que %d KB\n"+
	                        "Por favor escolha outra.", max_size);
	                GUIAux.showWarningMessage(this, "Tamanho do ficheiro", str_msg);
	                return;
	            }

	            Unit unit = null;
	            // verifica se medida de melhoria
	            if (frac.isImprovementMeasure()) {
	                int mainId = frac.getImprovementAssociatedToFId();
	                unit = project.getFraction(mainId);
	            }
	            
	            if (unit == null) unit = frac;
	            boolean isToUpdateVirtualUnits = true;
	            // Use image reference documents
	            if (unit.getUnitType() == UnitTypeEn.EHSC &&
	                    project.m_allREHProcessImagesAreEqual) {
	                unit = ProjectAux.getFirstRehUnit(project);
	                isToUpdateVirtualUnits = false;
	            } else if (unit.getUnitType() == UnitTypeEn.ESSC &&
	                    project.m_allRECSProcessImagesAreEqual) {
	                unit = ProjectAux.getFirstRecsUnit(project);
	                isToUpdateVirtualUnits = false;
	            } 

	            unit.setImagePath(fileName);
	            ProjectAux.updateProjectLockedDocuments(project);
	            
	            if (isToUpdateVirtualUnits) {
	                // Update also measures
	                for (Unit ftemp : project.getUnitLst()) {
	                    if (ftemp.isImprovementMeasure()) {
	                        if (ftemp.getImprovementAssociatedToFId() == unit.getUnitId()) {
	                            ftemp.setImagePath(fileName);
	                        }
	                    }
	                }
	            }
	            
	            showFractionImage(fileName);
	            Globals.coreWorker.setProjectChanged();

	        }
	    } else {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	    }
	}
	
	private void removeImageBtnClicked() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    if (frac == null) {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	        return;
	    }

	    String str_msg = "Tem a certeza que quer remover a imagem da fracção?";
	    int reply = GUIAux.showQuestionMessage(this, "Remover imagem", str_msg, SWT.YES | SWT.NO);

	    if (reply == SWT.YES) {
	        Project project = frac.getProject();
	        // The image is cleared on the unit that actually holds it: the shared first unit when
	        // images are equal, otherwise the selected unit.
	        Unit firstUnit = frac;
	        if (frac.getUnitType() == UnitTypeEn.EHSC &&
	                project.m_allREHProcessImagesAreEqual) {
	            firstUnit = ProjectAux.getFirstRehUnit(project);
	        } else if (frac.getUnitType() == UnitTypeEn.ESSC &&
	                project.m_allRECSProcessImagesAreEqual) {
	            firstUnit = ProjectAux.getFirstRecsUnit(project);
	        }

	        firstUnit.setImagePath("");
	        ProjectAux.updateProjectLockedDocuments(project);
	        // The view is refreshed from the selected unit's path, which may still hold a value
	        // when the image was removed from a shared unit.
	        showFractionImage(frac.getImagePath());
	        Globals.coreWorker.setProjectChanged();
	    }
	}
	
	private void certOptionsBtnClicked(boolean ctrClicked) {
	    OptionsWindow win = new OptionsWindow(this);
	    win.open(ctrClicked);
	}
	
	private void projDataEditDone() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project == null) return;

	    Freguesia freguesia = project.getFreguesia();
	    if (freguesia != null) {
	        // A freguesia number typed differently from the stored one marks the freguesia as
	        // hardcoded and keeps the typed number.
	        if (!freguesia.getNumber().equals(freguesiaNumberEdit.getText().trim())) {
	            freguesia.setHardcoded(true);
	            freguesia.setHardcodedNumber(freguesiaNumberEdit.getText().trim());
	        }
	    } else {
	        Globals.coreWorker.sendCrashMessage("ThermMainWindow (projDataEditDone) freguesia was null");
	        projectDataChanged();
	    }

	    project.setProjectDesignation(desigProjEdit.getText().trim());
	    // The designation text is stored both as the project designation and as the project code.
	    project.setProjectCode(desigProjEdit.getText().trim());
	    // Technical data
	    project.setConstructionAddress(consAdrssEdit.getText().trim());
	    project.setBusinessVenture(consAdrss2Edit.getText().trim());
	    project.setMajorPostalCode(postCodeOneEdit.getText().trim());
	    project.setMinorPostalCode(postalCodeTwoEdit.getText().trim());
	    project.setPlace(placeEdit.getText().trim());

	    try {
	        // An empty conservatória number is turned into 0 before parsing, so an empty field
	        // never shows the error.
	        if (nconsEdit.getText().trim().isEmpty()) {
	            nconsEdit.setText("0");
	        }
	        project.setConservatoriaNumber(Integer.parseInt(nconsEdit.getText().trim()));
	    } catch (NumberFormatException nfe) {
	        GUIAux.showWarningMessage(this, "Erro", "O número da conservatória não é válido");
	        nconsEdit.setText(Integer.toString(project.getConservatoriaNumber()));
	    }

	    project.setConservatoriaName(nameEdit.getText().trim());
	    project.setConservatoriaInsc(inscEdit.getText().trim());
	    project.setMatrizNumber(matrizEdit.getText().trim());

	    // An empty or non-integer altitude shows an error and puts the previous altitude back in
	    // the field.
	    try {
	        project.setConstAltitude(Integer.parseInt(altConsEdit.getText().trim()));
	    } catch (NumberFormatException nfe) {
	        GUIAux.showWarningMessage(this, "Erro", "A altitude da construção não é válido");
	        altConsEdit.setText(Integer.toString(project.getConstAltitude()));
	    }

	    try {
	        project.setConstDistanceShore(DMath.toDouble(distWaterEdit.getText().trim()));
	    } catch (NumberFormatException nfe) {
	        GUIAux.showWarningMessage(this, "Erro", "A distância à costa não é válido");
	        distWaterEdit.setText(Double.toString(project.getConstDistanceShore()));
	    }

	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    try {
	        project.setDate(sdf.parse(dateEdit.getText()));
	    } catch (ParseException e) {
	        GUIAux.showWarningMessage(this, "Erro", "A data do processo deve ser no formato DD/MM/AAAA");
	        dateEdit.setText(sdf.format(project.getDate()));
	    }

	    // The process date is only read for process types other than EXISTENT; for existing
	    // buildings the field is ignored.
	    if (project.getProcessType() != ProcessTypeEn.EXISTENT) {
	        try {
	            project.setProcessDate(sdf.parse(processDateEdit.getText()));
	        } catch (ParseException e) {
	            GUIAux.showWarningMessage(this, "Erro", "A data do processo deve ser no formato DD/MM/AAAA");
	            processDateEdit.setText(sdf.format(project.getProcessDate()));
	        }
	    }

	    // Zones are checked and results updated after all fields are stored, so they see the new
	    // location data.
	    checkZones();
	    Globals.coreWorker.setProjectChanged();
	    updateRoadmapLabel();
	    updateCalcModelCombo();
	    updateUnitResults();
	}
	
	private void reqAdressEditChanged() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project != null) {
	        People owner = project.getOwner();
	        owner.setAddress(reqAdressEdit.getText().trim());
	        Globals.coreWorker.setProjectChanged();
	    }
	}
	
	
	/**
	 * Each professional order is taken from its combo text; a missing person is skipped, and the
	 * project is still marked changed.
	 */
	private void projTecComboChanged() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project != null) {
	        People designer = project.getDesigner();
	        People tech = project.getTechnician();
	        People supervisor = project.getSupervisor();
	        if (designer != null)
	            designer.setProfOrder(ProfessionalOrderEn.fromName(projProfAssCombo.getText()));
	        if (tech != null) 
	            tech.setProfOrder(ProfessionalOrderEn.fromName(constProfAssCombo.getText()));
	        if (supervisor != null) 
	            supervisor.setProfOrder(ProfessionalOrderEn.fromName(supervisorAssCombo.getText()));
	        
	        Globals.coreWorker.setProjectChanged();
	    }
	}
	
	private void fractionLatitudChanged() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    if (frac == null) {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	        return;
	    }

	    // The diff kernel takes the unit before the latitude changes, so update can spread the
	    // change to the other units.
	    UnitsDiffkernel kernel = new UnitsDiffkernel();
	    kernel.setBaseUnit(frac, this);

	    String latText = latEdit.getText().trim();
	    try {
	        // Only a new, non-empty latitude is checked as a number; an empty value is stored as
	        // is.
	        if (!latText.equals(frac.getLatitude()) &&
	                !latText.trim().isEmpty()) {
	            DMath.toDouble(latText);
	        }
	    }
	    catch (NumberFormatException e) {
	        String mesg = "O campo da latitude possui um valor não válido.\n" 
	                + "Os valores devem ser em formato decimal do tipo "
	                + "XX.XXXXXX\n"
	                + "Para longitudes Oeste deve ser utilizado o tipo "
	                + "-X.XXXXXX";
	        GUIAux.showWarningMessage(this, "Erro", mesg);
	        return;
	    }
	    frac.setLatitude(latText);
	    kernel.update();
	}
	 

	private void fractionLogitudeChanged() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    if (frac == null) {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	        return;
	    }

	    String longText = longEdit.getText().trim();
	    try {
	        // Only a new, non-empty longitude is checked as a number; unlike latitude, no diff
	        // kernel is run after storing it.
	        if (!longText.equals(frac.getLongitude()) &&
	                !longText.isEmpty()) {
	            DMath.toDouble(longText);
	        }
	    }
	    catch (NumberFormatException e) {
	        String mesg = "O campo da longitude possui um valor não válido.\n"
	                + "Os valores devem ser em formato decimal do tipo "
	                + "XX.XXXXXX\n"
	                + "Para longitudes Oeste deve ser utilizado o tipo "
	                + "-X.XXXXXX";
	        GUIAux.showWarningMessage(this, "Erro", mesg);
	        return;
	    }
	    frac.setLongitude(longText);

	}
}
