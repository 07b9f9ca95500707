/*
 * Builds the energy certificate XML for one unit of a project, writes it to a file and validates
 * that file against an XSD schema, reporting the outcome through the inherited m_exportMessage and
 * m_hasErrors fields. A caller can first run checkPrevErrors to catch limits that would make the
 * export fail, then calls exportToFile to store the unit, project and target path, and then runs
 * run. run takes the shared ProjectCalculator, builds its REH sheets for the unit and calls
 * createDocument. createDocument appends each section through create* methods that read the unit,
 * project and calculator sheets held in fields, and every value is formatted through the
 * addSubElement overloads. Attached files and photos are read whole and embedded as Base64 text.
 */
package net.dalranor.mcore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mcore.xmlAdene.den.OwnerTypeEn;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.improvements.den.ImprovBenefitsEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.reh.SheetD;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.VentilationCalcMethodEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.SAXException;

/**
 * Implements IRunnableWithProgress so the export can run under a progress monitor. The fields hold
 * the state that exportToFile and run set for one export, and every section builder reads them.
 */
public class XmlExporterReh extends XmlExporterBase implements IRunnableWithProgress {
	private Unit mUnit = null;
	private Project mProject = null;
	private String mFname = null;
	/**
	 * Assigned in run from Globals.coreWorker and null until then; every section that reads SheetD
	 * to SheetG goes through it.
	 */
	private ProjectCalculator mCalculator = null;
	/**
	 * Labels of energy indicators that createEnergiaNode capped at 600. Entries are added on each
	 * call and accumulate across exports made with the same instance.
	 */
	private List<String> mExcessValues = new ArrayList<String>(); 
	
	@Override
	public boolean checkPrevErrors(Unit aUnit, Shell aParent) {
		boolean error = false;
		if (mProject == null)
			mProject = aUnit.getProject();
		ImprovementMeasureData.updateImprovementMeasuresResults(aUnit);
		
		// Only technical systems whose type number is 16 are inspected. Inside them, each hot
		// water subsystem without a storage tank raises a warning, because the message states that
		// the maximum Qpr cannot be determined without one.
		for (TechnicalSystem tsys:aUnit.getTechnicalSystemLst()) {
			if (tsys.getSystemType()==16) {
				for (TechnicalSystemInt sys:tsys.getSystemLst()) {
					if (sys.getSystemType()==TechnicalSystemTypeEn.eHOT_WATER) {
						CHotWaterTSystem nsys = (CHotWaterTSystem)sys;
						if (!nsys.hasTank()) {
							String mesg = "O sistema técnico '"+tsys.getName()+"' é um termoacumulador mas não possui definido nenhum depósito de acumulação.\n"+
										  "Deverá corrigir a situação para o dentherm poder determinar o Qpr máximo.";
							GUIAux.showWarningMessage(aParent, "Erro", mesg);
							error=true;
						}
					}
				}
			}
		}
		// The limit is 20 measures, plus one extra slot when any measure is the global results
		// measure. For example, 21 measures that include a global one pass, and 21 measures
		// without one fail. A null list skips this check.
		boolean has_global = false;
		if (aUnit.getImprovementMeasureLst() != null) {
			for (ImprovementMeasure im:aUnit.getImprovementMeasureLst()) {
				if (im.isGlobalResultsMeasure())
					has_global = true;
			}
			int mnumber = 20;
			if (has_global)
				mnumber = mnumber+1;
			if (aUnit.getImprovementMeasureLst().size()>mnumber) {
				error = true;
				String mesg = "O número de medidas de melhoria não pode ser superior a 20 (mais a medida total)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
			}
		}
		String aditionalNotes = aUnit.getNotes();
		String notes = aUnit.getConclusion();	
		// Uses the same getDescription call as the Descricao element that createFractionData
		// writes, so the length is checked on the text that goes into that element.
		String description = Globals.coreWorker.getDescription(aUnit, false);
		if (description.length() > CoreWorker.DESCRIPTION_MAX_SIZE) {
			error = true;
			String mesg = "O número de caracteres da descrição da fração não pode ser superior a "+CoreWorker.DESCRIPTION_MAX_SIZE+" (possui "+description.length()+").";
			GUIAux.showWarningMessage(aParent, "Erro", mesg);
		}					
		if (notes.length() > CoreWorker.NOTES_MAX_SIZE) {
			error = true;
			String mesg = "O número de caracteres das notas e observações não pode ser superior a "+CoreWorker.NOTES_MAX_SIZE+" (possui "+notes.length()+").";
			GUIAux.showWarningMessage(aParent, "Erro", mesg);
		}
		if (aditionalNotes.length() > CoreWorker.NOTES_MAX_SIZE) {
			error = true;
			String mesg = "O número de caracteres das notas e observações adicionais não pode ser superior a "+CoreWorker.NOTES_MAX_SIZE+" (possui "+aditionalNotes.length()+").";
			GUIAux.showWarningMessage(aParent, "Erro", mesg);				
		}
		// Only the owner's name has a length limit here. With no owner set, the check is skipped.
		People owner = mProject.getOwner();
		if (owner != null) {
			if (owner.getName().length() > CoreWorker.OWNER_NAME_MSIZE) {
				error = true;
				String mesg = "O número de caracteres do nome do proprietário não pode ser superior a "+CoreWorker.OWNER_NAME_MSIZE+" (possui "+owner.getName().length()+").";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
			}
		}

		Date currentDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_YEAR);
		// Processes whose calculation method compares below eJUL_2021 by toValue are rejected. The
		// user must change the process date before exporting.
		if (AddonsKernel.getCalculationMethod(aUnit).toValue() < CalculationModelEn.eJUL_2021.toValue()) {
				String mesg = "Após 1 de Julho de 2021 não é possível exportar ficheiros xml de processos com métodos de cálculo anteriores.\n"+
							  "Deverá alterar a data do processo para efetuar a exportação.";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;				
		}		
		// check files
		String fname;
		// Each attached file is checked against its own kb limit by fileSizeOk. An empty path
		// means that no file is attached, and a path to a file that does not exist passes.
		fname = aUnit.getPathVar("PQ_VISIT_DECLARATION", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.VISIT_MAX_SIZE))
				{
				String mesg = "A declaração da visita possui um tamanho superior ao permitido (máx: "+CoreWorker.VISIT_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("PQ_REPORT", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.RP_MAX_SIZE))
				{
				String mesg = "O relatório do perito possui um tamanho superior ao permitido (máx: "+CoreWorker.RP_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("FC_REPORT", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.FC_MAX_SIZE))
				{
				String mesg = "A folha de cálculo possui um tamanho superior ao permitido (máx: "+CoreWorker.FC_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("VENT_CALC_REPORT", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.VENT_MAX_SIZE))
				{
				String mesg = "A folha de cálculo da ventilação possui um tamanho superior ao permitido (máx: "+CoreWorker.VENT_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("RESPT_FILE", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.RESPONS_MAX_SIZE))
				{
				String mesg = "O termo de responsabilidade possui um tamanho superior ao permitido (máx: "+CoreWorker.RESPONS_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("PQ_SURVEY", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.LEV_MAX_SIZE))
				{
				String mesg = "O levantamento possui um tamanho superior ao permitido (máx: "+CoreWorker.LEV_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("SOLTERM_FILE", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.SOLAR_MAX_SIZE))
				{
				String mesg = "O relatório do sistema solar possui um tamanho superior ao permitido (máx: "+CoreWorker.SOLAR_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		// The three photo slots share IMG_MAX_SIZE, and the message names the file because more
		// than one photo can fail at once.
		fname = aUnit.getPathVar("PHOTO_1_FILE", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.IMG_MAX_SIZE))
				{
				String mesg = "A fotografia ("+fname+") possui um tamanho superior ao permitido (máx: "+CoreWorker.IMG_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("PHOTO_2_FILE", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.IMG_MAX_SIZE))
				{
				String mesg = "A fotografia ("+fname+") possui um tamanho superior ao permitido (máx: "+CoreWorker.IMG_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		fname = aUnit.getPathVar("PHOTO_3_FILE", "");
		if (!fname.isEmpty()) {
			if (!fileSizeOk(fname, CoreWorker.IMG_MAX_SIZE))
				{
				String mesg = "A fotografia ("+fname+") possui um tamanho superior ao permitido (máx: "+CoreWorker.IMG_MAX_SIZE+" kb)";
				GUIAux.showWarningMessage(aParent, "Erro", mesg);
				error = true;
				}
		}
		// DOCS_n_FILE keys are read for n = 1, 2, 3 and so on until the first empty path. A
		// document stored after a gap, such as DOCS_3 when DOCS_2 is empty, is therefore never
		// checked. createDocumentacaoNode walks the keys the same way.
		int num = 1;
		fname = aUnit.getPathVar("DOCS_"+num+"_FILE", "");
		while (!fname.isEmpty())
		{
		if (!fileSizeOk(fname, CoreWorker.OTHER_DOCS_MAX_SIZE))
			{
			String mesg = "O documento ("+fname+") possui um tamanho superior ao permitido (máx: "+CoreWorker.OTHER_DOCS_MAX_SIZE+" kb)";
			GUIAux.showWarningMessage(aParent, "Erro", mesg);
			error = true;
			}
		num++;
		fname = aUnit.getPathVar("DOCS_"+num+"_FILE", "");
		}
		
		return error;
	}
	
	/**
	 * Check if file size OK for exporting to xml file
	 * @param aFname - file to check
	 * @param aMaxSize  - max size in kb to check
	 * @return true if file size OK, false otherwise
	 */
	public boolean fileSizeOk(String aFname, int aMaxSize)
	{
	// The size is taken in whole kilobytes by integer division. With a limit of 2000, a file of
	// 2,048,999 bytes gives 2000 and passes, while 2,049,024 bytes gives 2001 and fails. A file
	// that does not exist counts as within the limit.
	File file = new File(aFname);
    if (!file.exists())
    	return true;
    if ((file.length()/1024)>aMaxSize)
    	return false;
    else
    	return true;
	}

	@Override
	public void exportToFile(Unit aUnit, String aFname, Shell aParent) {
		mUnit = aUnit;
		mProject = aUnit.getProject();
		mFname = aFname;
	}
	
	/**
	 * Every string value passes through here, including the numbers and flags formatted by the
	 * other overloads. Line breaks are swapped for the [[|NL|]] marker, and CRLF is replaced first
	 * so that it becomes one marker rather than two. createDocument turns each marker back into a
	 * single LF after serialization, so CR, LF and CRLF all reach the file as LF.
	 */
	private void addSubElement(Element aParent, String aName, String aData) {
		Element item = new Element(aName);
		aData = aData.replace("\r\n", "[[|NL|]]");
		aData = aData.replace("\n", "[[|NL|]]");
		aData = aData.replace("\r", "[[|NL|]]");
		// XMLTools removes characters that XML cannot hold before the text is appended, since XOM
		// refuses text containing them.
		aData = XMLTools.stripNonValidXMLCharacters(aData);
		item.appendChild(aData);
		aParent.appendChild(item);
	}
	
	private void addSubElement(Element aParent, String aName, int aData) {
		addSubElement(aParent, aName, Integer.toString(aData));
	}

	/**
	 * Writes a coded value in the shape <aName><ID>n</ID></aName>. Every coded field in the
	 * document, such as Tipologia or ZonaInverno, uses this wrapper.
	 */
	private void addSubElementWID(Element aParent, String aName, int aData) {
		Element item = new Element(aName);
		addSubElement(item, "ID", aData);
		aParent.appendChild(item);
	}
	
	/**
	 * Always writes three decimals with a dot separator, whatever the default locale, and this
	 * pattern adds no grouping. For example, 0.5 becomes "0.500" and 1234.5678 becomes "1234.568".
	 * Values already passed through DMath.roundf with 2 still gain a trailing digit, so 12.35
	 * becomes "12.350".
	 */
	private void addSubElement(Element aParent, String aName, double aData) {
		char decSeparator = '.';
		DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
		decimalSymbols.setDecimalSeparator(decSeparator);
		addSubElement(aParent, aName, new DecimalFormat("0.000", decimalSymbols).format(aData));
	}

	private void addSubElement(Element aParent, String aName, boolean aData) {
		String str = "false";
		if (aData)
			str = "true";
		addSubElement(aParent, aName, str);
	}

	/**
	 * Builds the whole tree, writes it and then validates the written file. The sections are
	 * appended in the order of the calls below, which is the element order the validator sees.
	 * Fast descriptions are reset and switched on so that every getDescription call made while
	 * building uses them, and the flag is switched off at the end.
	 */
	private void createDocument() {
		Element root = new Element("CertificadoEnergetico");
		Globals.coreWorker.resetFastDescriptions();
		Globals.coreWorker.m_useFastDescriptions = true;
		
		addSubElementWID(root, "Tipo", mProject.getRehContextType().toAdene());
		addSubElementWID(root, "Contexto", mProject.getProcessType().toAdene());
		addSubElementWID(root, "MotivoEmissao", mProject.getCertificateContext().toAdene());
		createBuildingIdentification(root);
		createFractionData(root);
		createCertificadoEnergetico_EnvolventesNode(root);
		createCertificadoEnergetico_EnvidracadosNode(root);
		createVentilacaoNode(root);
		createSistemaTecnicoNode(root);
		createEnergiaNode(root);
		createMedidaMelhoriaNode(root);
		createDocumentacaoNode(root);
		String aditionalNotes = mUnit.getNotes();
		String notes = mUnit.getConclusion();	
		// The notes elements are left out when the text is empty rather than written as empty
		// elements.
		if(notes.length()>0)
			addSubElement(root, "NotasObservacoes", notes);
		if(aditionalNotes.length()>0)
			addSubElement(root, "NotasObservacoesAdicionais", aditionalNotes);
		
		// The tree is first serialized into memory so that the line break markers can be replaced
		// in the text before anything reaches the file.
		OutputStream os = new ByteArrayOutputStream();
        Document doc = new Document(root);
        try {
			Serializer serializer = new Serializer(os);
			serializer.setIndent(4);
			serializer.write(doc);
		} catch (IOException e) {
			String mess = "Erro ao exportar o xml - erro: \n\n"+e.getMessage();
			m_exportMessage = mess;
			e.printStackTrace();
		}
        File file = new File(mFname);
        try {
			FileOutputStream fout = new FileOutputStream(file);
			// The serializer encodes its output in UTF-8 by default, so the text is decoded and
			// written back in UTF-8.
			String txml = ((ByteArrayOutputStream)os).toString("UTF-8");
			// Restores the line breaks that addSubElement encoded, so element text holds raw
			// newlines in the saved file.
			txml = txml.replace("[[|NL|]]", "\n");
			fout.write(txml.getBytes("UTF-8"));
			fout.close();
		} catch (FileNotFoundException e) {
			String mess = "Erro ao exportar o xml - erro: \n\n"+e.getMessage();
			m_exportMessage = mess;
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
		} catch (IOException e) {
			String mess = "Erro ao exportar o xml - erro: \n\n"+e.getMessage();
			m_exportMessage = mess;
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
		}
        // Validation reads back the file just written to disk, so the content checked is what was
        // saved. The schema file is located under the PROGRAM_PATH preference.
        SchemaFactory factory = 
                SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
        try {
			String filename = "/base/schemaSCE_v5.6.xsd";
			Schema schema = factory.newSchema(new File(base_dir+filename));

	        Validator validator = schema.newValidator();
	        StreamSource source = new StreamSource(file);
			validator.validate(source);
			// On success the confirmation is appended to any message already set, such as the
			// ventilation note from createVentilacaoNode, instead of replacing it.
			String mess = "A exportação para xml foi efectuada sem erros.";
			m_exportMessage = m_exportMessage.concat(mess);
			m_hasErrors = false;
		} catch (SAXException e) {
			// Any validation failure marks the export as having errors. The handling below only
			// decides which message the user sees and whether a crash report is sent.
			m_hasErrors = true;
			String errMess = e.getMessage();
			boolean errorHandled = false;
			// Only length violations are translated into readable messages. Given a message shaped
			// like "cvc-maxLength-valid: Value '...' with length = '75' is not facet-valid with
			// respect to maxLength '60' for type '#AnonType_RuaMorada'.", the text from the last
			// '#' up to the final two characters is "#AnonType_RuaMorada". The switch then maps it
			// to a field name that the user can recognise.
			if (errMess.startsWith("cvc-maxLength-valid:")) {
				String descname = "";
				int sitem = errMess.lastIndexOf("#");
				if (sitem != -1) {
					String itemname = errMess.substring(sitem, errMess.length()-2);
					switch (itemname) {
					case ("#AnonType_Descricaoce_Ventilacao"): {
						descname = "A descrição da ventilação";
						break;
					}
					case ("#AnonType_NotasObservacoesCertificadoEnergetico"): {
						descname = "As notas e observações (o conjunto dos campos exportados para notas e obsevações) ";
						break;
					}
					case ("#AnonType_NomeEmpreendimentoEdificioFraccao"): {
						descname = "O nome do empreendimento";
						break;
					}
					case ("#AnonType_NumConservatoriaEdificioFraccao"): {
						descname = "O número da conservatória";
						break;
					}
					case ("#AnonType_ConservatoriaEdificioFraccao"): {
						descname = "O nome da conservatória";
						break;
					}
					case ("#AnonType_NumRegConservatoriaEdificioFraccao"): {
						descname = "O numero de registo da conservatória";
						break;
					}
					case ("#AnonType_CodigoFreguesiaEdificioFraccao"): {
						descname = "O código da freguesia";
						break;
					}
					case ("#AnonType_NumRegPredialEdificioFraccao"): {
						descname = "O número da matriz";
						break;
					}
					case ("#AnonType_NumFraccaoEdificioFraccao"): {
						descname = "O nome da fracção";
						break;
					}
					case ("#AnonType_Nomece_ProprietarioPromotor"): {
						descname = "O nome do proprietário";
						break;
					}
					case ("#AnonType_Emailce_ProprietarioPromotor"): {
						descname = "O email do proprietário";
						break;
					}
					case ("#AnonType_NIFce_ProprietarioPromotor"): {
						descname = "O NIF do proprietário";
						break;
					}
					case ("#AnonType_RuaMorada"): {
						descname = "A artéria da morada do proprietário";
						break;
					}
					case ("#AnonType_HoraInicioce_Visita"): {
						descname = "A hora de início da visita (deve ser no formato hh:mm)";
						break;
					}
					case ("#AnonType_HoraFimce_Visita"): {
						descname = "A hora de fim da visita (deve ser no formato hh:mm)";
						break;
					}
					case ("#AnonType_Descricaoce_CaractEdifFraccaoHabitacao"): {
						descname = "A descrição da fracção";
						break;
					}
					}
				}
				// For a length problem inside an additional document entry, the user gets a fixed
				// message instead of a field name, and a crash message is sent. The document and
				// its subtitle are not named in the message.
				if (e.getMessage().indexOf("Documentacao_Documentacao_Adicional") > -1) {
					// errors on the additional documents are not shown as raw validation messages
					errorHandled = true;
					String errormess = "Ocorreu um erro na inclusão dos ficheiros adicionais no xml que\n"+
									   "não deveria ter acontecido. Pedimos que envie o ficheiro xml para o\n"+
									   "email suporte@fornecedor.example para podermos verificar e corrigir o problema.";
					m_exportMessage = errormess;
					Globals.coreWorker.sendCrashMessage("Documentacao_Documentacao_Adicional com mensagem ao utilizador");
				}
				else {
					// With the example message above, the text between "maxLength '" and the next
					// quote is "60". A readable message is produced only when both the field name
					// and the limit were found; otherwise errorHandled stays false.
					String maxLenght = "";
					sitem = errMess.lastIndexOf("maxLength '");
					int eitem = errMess.indexOf("'", sitem+"maxLength '".length());
					if ((sitem!=-1)&&(eitem!=-1)) {
						maxLenght = errMess.substring(sitem+"maxLength '".length(), eitem);
					}
					if ((!descname.isEmpty())&&(!maxLenght.isEmpty())) {
						errorHandled = true;
						String errormess = "Erro\n\n"+descname+" possui um número de caracteres superior ao máximo permitido de "+maxLenght;
						m_exportMessage = errormess;						
					}
				}
			}
			// Unrecognised failures show the raw validator text and are reported through
			// sendCrashError. These include length errors on fields not listed in the switch.
			if (!errorHandled) {
				// send error
				String mess = "A exportação de xml foi efectuada com a seguinte mensagem de erro \n\n"+e.getMessage();
				m_exportMessage = mess;
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();				
			}
		} catch (IOException e) {
			String mess = "Erro ao exportar o xml - erro: \n\n"+e.getMessage();
			m_exportMessage = mess;
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
		}
        
        
        Globals.coreWorker.m_useFastDescriptions = false;
	}
	
	/**
	 * Writes EdificioFraccao, then a Visita block only in the CERT context, then the optional
	 * previous certificate and the issue motive, in that order.
	 */
	private void createBuildingIdentification(Element aRoot) {
		Element elm = new Element("EdificioFraccao");
		createEdificioFraccaoNode(elm);
		aRoot.appendChild(elm);
		if (mProject.getRehContextType()==REHContextTypeEn.CERT) {
			Element elm2 = new Element("Visita");
			// IDDPCE is left out when mDpceID is empty.
			if (!mUnit.mDpceID.isEmpty())
				addSubElement(elm2, "IDDPCE", mUnit.mDpceID);
			String visitDate, startHour, endHour;
			// When the project says the survey date and hours are shared, the visit data comes
			// from the project variables; otherwise each unit keeps its own. A null value leaves
			// its element out.
			if (mProject.getSurveyDateAndHourEqual()) {
				visitDate = mProject.getStringVar("dataVisita",null);
				startHour = mProject.getStringVar("horaInicioVisita", null);
				endHour = mProject.getStringVar("horaFimVisita", null);
			} else {
				visitDate = mUnit.getStringVar("dataVisita",null);
				startHour = mUnit.getStringVar("horaInicioVisita", null);
				endHour = mUnit.getStringVar("horaFimVisita", null);				
			}
			// dataVisita
			if (visitDate!=null) {
				// The date is expected as day/month/year and rewritten as year-month-day. Text
				// that does not split into exactly three parts on '/' is dropped without any
				// message.
				String []dateFields = visitDate.split("/");
				if (dateFields.length==3) {
					addSubElement(elm2,"DataVisita", dateFields[2]+"-"+dateFields[1]+"-"+dateFields[0]);
				}
			}
			if (startHour!=null) {
				// The hour is normalized to hh:mm. '.' and ',' both act as separators, and a bare
				// hour gets ":00". For example, "9.5" becomes "09:05" and "14" becomes "14:00". If
				// the input ends with ':' the minutes are written as "00".
				startHour = startHour.replace(".", ":");
				startHour = startHour.replace(",", ":");
				if (!startHour.contains(":"))
					startHour = startHour+":00";
				else if (startHour.endsWith(":"))
					startHour = startHour+"00";
				
				// After normalization, split yields the hour and minute parts, and each is
				// left-padded to two digits. Parts beyond the second are ignored, so "9:30:15"
				// splits into "9", "30" and "15" and is written as "09:30".
				String []hm = startHour.split(":");
				if (hm[0].length()<2)
					hm[0] = "0"+hm[0];
				if (hm[1].length()<2)
					hm[1] = "0"+hm[1];
				addSubElement(elm2, "HoraInicio", hm[0]+":"+hm[1]);
			} 
			// Uses the same normalization as the start hour above.
			if (endHour!=null) {
				endHour = endHour.replace(".", ":");
				endHour = endHour.replace(",", ":");
				if (!endHour.contains(":"))
					endHour = endHour+":00";
				else if (endHour.endsWith(":"))
					endHour = endHour+"00";
				
				String []hm = endHour.split(":");
				if (hm[0].length()<2)
					hm[0] = "0"+hm[0];
				if (hm[1].length()<2)
					hm[1] = "0"+hm[1];
				addSubElement(elm2, "HoraFim", hm[0]+":"+hm[1]);
			}
			addSubElement(elm2,"Acompanhada",mUnit.getBoolVar("PQ_WAS_ACCOMPAINED",false));
			// The visit declaration is embedded with binary type 15, the same type that
			// createDocumentacaoNode uses for the DOCS_n files.
			String fname = mUnit.getPathVar("PQ_VISIT_DECLARATION","");
			if (!fname.isEmpty())
				addFileToNode(elm2, "DeclaracaoVisita", 15, fname);
			aRoot.appendChild(elm2);
		}
		// ADENE_PREVIOUS_CERTIFICATE is trimmed both for the emptiness test and for the written
		// value, so a blank entry writes nothing.
		if (!mUnit.getStringVar("ADENE_PREVIOUS_CERTIFICATE").trim().isEmpty())
			addSubElement(aRoot, "CertificadoAnterior", mUnit.getStringVar("ADENE_PREVIOUS_CERTIFICATE").trim());
		addSubElementWID(aRoot, "MotivacaoEmissao", mProject.getCertificateMotive().toAdene());
	}
	

	/**
	 * Fills the property identification block. A missing ADENE_OWNER_TYPE defaults to 1 before it
	 * is converted through OwnerTypeEn.
	 */
	private void createEdificioFraccaoNode(Element aParent) {
		addSubElementWID(aParent, "TipoImovel", mProject.getBuildingFractionsType().toAdene());
		OwnerTypeEn otype = OwnerTypeEn.fromValue(mUnit.getIntVar("ADENE_OWNER_TYPE",1));
		addSubElementWID(aParent, "TipoFraccao", otype.toAdene());
		// This flag is written as 1 or 0 through the int overload, unlike the other flags here,
		// which are written as true or false.
		if (mUnit.mUnitOccupiedByPublicEntity)
			addSubElement(aParent,"OcupadoEntidadePublica", 1);
		else
			addSubElement(aParent,"OcupadoEntidadePublica", 0);
		addSubElement(aParent,"HabitacaoSocial", mProject.mSocialHouse);
		People owner = mProject.getOwner();
		if (owner!=null) {
			if (owner.getName().length()>0)
				addSubElement(aParent,"NomeProprietario", owner.getName().trim());
		}
		// add nome to edificio/fracção node
		if (!mProject.getBusinessVenture().trim().isEmpty())
			addSubElement(aParent, "NomeEmpreendimento", mProject.getBusinessVenture().trim());
		// The unit photo is read fully into memory and embedded as Base64 under
		// Fotografia/Ficheiro. The node is appended only after encoding, so a read error leaves
		// out the whole Fotografia node with no message. A path that is not an existing regular
		// file is skipped.
		if (mUnit.getImagePath()!=null) {
			File photo = new File(mUnit.getImagePath());
			if (photo.exists() && photo.isFile()) {	
				Element photoNode = new Element("Fotografia");
				try {
						byte[] buffer = new byte[1000];
						FileInputStream inputStream = new FileInputStream(photo);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						int read;
						while ((read = inputStream.read(buffer)) != -1) {
							stream.write(buffer, 0, read);
						}
						inputStream.close();
						String photodata = Base64.encodeBase64String(stream.toByteArray());
						addSubElement(photoNode, "Ficheiro", photodata);
						aParent.appendChild(photoNode);
					} catch (IOException e) {
						
					}
				}
			}
		
		boolean missingInsc = mProject.isConservatoriaInscriptionMissing();
		addSubElement(aParent, "ConservatoriaOmissa", missingInsc);
		addSubElement(aParent,"NumConservatoria", mProject.getConservatoriaNumber());
		// ConservatoriaUnica is the inverse of having a positive conservatória number: 0 gives
		// true and 3 gives false.
		if (mProject.getConservatoriaNumber()>0)
			addSubElement(aParent,"ConservatoriaUnica", false);
		else
			addSubElement(aParent,"ConservatoriaUnica", true);
		addSubElement(aParent,"Conservatoria", mProject.getConservatoriaName());
		addSubElement(aParent,"NumRegConservatoria", mProject.getConservatoriaInsc());
		addSubElement(aParent,"CodigoFreguesia", mProject.getFreguesia().getNumber());
		addSubElement(aParent,"NumRegPredial", mProject.getMatrizNumber());
		// NumFraccao carries the unit name only when isUnit is true.
		if (mUnit.isUnit())
			addSubElement(aParent,"NumFraccao", mUnit.getName());
		// These two flags are always written as true.
		addSubElement(aParent,"NumProcessoInternoNaplicavel", true);
		addSubElement(aParent,"AlvaraNaoAplicavel", true);							
	}
	
	/**
	 * Builds the owner block only when an owner exists with a non-blank name. The address
	 * sub-block is written only when the address is not blank. Door and floor are always written
	 * inside it, with their NA flags set when the text is empty. An empty phone is sent as "0",
	 * and EmailNaoDispoe is true exactly when no email is given.
	 */
	private void createCertificado_ProprietarioPromotorNode(Element aParent) {
		People owner = mProject.getOwner();
		if (owner!=null) {
			if (!owner.getName().trim().isEmpty()) {
				Element elm = new Element("Certificado_ProprietarioPromotors");
				Element elmProp = new Element("Certificado_ProprietarioPromotor");
				addSubElement(elmProp, "Nome", owner.getName());
				addSubElement(elmProp, "Estrangeiro", mProject.getBoolVar("ADENE_OWNER_FOREIGN", false));
				if (!owner.getAddress().trim().isEmpty()) {
					Element melm = new Element("Morada");
					addSubElement(melm, "Rua", owner.getAddress());
					String strDoor = owner.getDoor();
					addSubElement(melm, "NumeroPorta", strDoor);
					if (strDoor.isEmpty()) {
						addSubElement(melm, "NumeroPortaNA", true);
					} else {
						addSubElement(melm, "NumeroPortaNA", false);
					}
					String strFloor = owner.getFloor();
					addSubElement(melm, "Andar", strFloor);
					if (strFloor.isEmpty()) {
						addSubElement(melm, "AndarNA", true);
					} else {
						addSubElement(melm, "AndarNA", false);
					}
					Element melmcp = new Element("CodigoPostal");
					addSubElement(melmcp ,"CodPostal4", owner.getMajorpcode());
					addSubElement(melmcp ,"CodPostal3", owner.getMinorpcode());
					melm.appendChild(melmcp);
					elmProp.appendChild(melm);
				}
				String phone = "0";
				if (!owner.getPhone().trim().isEmpty()) {
					phone = owner.getPhone();
				}
				addSubElement(elmProp, "Contacto", phone);
				if (!owner.getEmail().trim().isEmpty()) {
					addSubElement(elmProp, "Email", owner.getEmail());
					addSubElement(elmProp, "EmailNaoDispoe", false);
				} else
					addSubElement(elmProp, "EmailNaoDispoe", true);
				addSubElement(elmProp, "NIF", owner.getNif());
				elm.appendChild(elmProp);
				aParent.appendChild(elm);
			}
		}
	}
	
	/**
	 * Adds the designer and then the technician, each only when the name is not blank, passing
	 * Tipo 1 for the designer and 2 for the technician. The container is appended even when
	 * neither person is added.
	 */
	private void createCertificado_TecnicoResponsavelsNode(Element aParent) {
		Element elm = new Element("Certificado_TecnicoResponsavels");
		People designer = mProject.getDesigner();
		People technician = mProject.getTechnician();
		if (!designer.getName().trim().isEmpty()) {
			createCertificado_TecnicoResponsavelItem(elm, designer, 1);
		}
		if (!technician.getName().trim().isEmpty()) {
			createCertificado_TecnicoResponsavelItem(elm, technician, 2);
		}
		aParent.appendChild(elm);
	}
	
	/**
	 * The member details go in a nested TecnicoResponsavel element. The company is written
	 * trimmed, and only when it is not blank.
	 */
	private void createCertificado_TecnicoResponsavelItem(Element aParent, People aTresp, int aType) {
		Element elmTec = new Element("Certificado_TecnicoResponsavel");
		Element elmTecDet = new Element("TecnicoResponsavel");
		addSubElement(elmTecDet, "Nome", aTresp.getName().trim());
		addSubElementWID(elmTecDet,"TipoOrdemAssociacao", aTresp.getProfOrder().toAdene());
		addSubElement(elmTecDet, "NumeroMembro", aTresp.getProfessionalNumber());
		elmTec.appendChild(elmTecDet);
		addSubElementWID(elmTec,"Tipo",aType);
		if (!aTresp.getCompany().trim().isEmpty())
			addSubElement(elmTec,"Empresa",aTresp.getCompany().trim());
		aParent.appendChild(elmTec);		
	}

	/**
	 * Writes the unit's characteristics and the climate data of its location. The rooms, zones and
	 * coast distance are turned into codes, and the summer temperature is capped.
	 */
	private void createFractionData(Element aRoot) {
		Element elm = new Element("CaractEdifFraccaoHabitacao");
		addSubElement(elm,"Altitude", mProject.getConstAltitude());
		// DistanciaCosta is 1 up to 5.0 and 2 beyond that: 5.0 gives 1 and 5.1 gives 2.
		int distance = 1;
		if (mProject.getConstDistanceShore() > 5.0)
			distance = 2;
		addSubElementWID(elm, "DistanciaCosta", distance);
		// The PontoCarregamento element and the PossuiVeiculosEletricos flag below both depend on
		// whether the charger type is anything other than NO.
		boolean electricChargerExists = false;
		if (mUnit.mElectricCarChargerType!= ElectricCarChargerTypeEn.NO)
			electricChargerExists = true;
		if (electricChargerExists)
			addSubElementWID(elm, "PontoCarregamento", mUnit.mElectricCarChargerType.toAdene());
		// The construction age is only exported for existing buildings, for big remodelling, or in
		// the CERT context.
		if (mProject.getProcessType()==ProcessTypeEn.EXISTENT || mProject.getProcessType()==ProcessTypeEn.BIG_REMODELIG || mProject.getRehContextType()==REHContextTypeEn.CERT) {
			
			// A four-digit year therefore goes out as a known year. A small value goes through
			// ConstructionYearEn instead, and if no period matches that value, only the false flag
			// is written.
			if (mProject.getConstYear(false) > 11) {
				// values up to 11 are construction periods, not years
				addSubElement(elm,"AnoConstrucaoConhecido",true);
				addSubElement(elm,"AnoConstrucao", mProject.getConstYear(false));
			} else {
				addSubElement(elm,"AnoConstrucaoConhecido",false);
				ConstructionYearEn cyear = ConstructionYearEn.fromValue(mProject.getConstYear(false));
				if (cyear!=null)
					addSubElementWID(elm,"PeriodoConstrucao", cyear.toAdene());
			}
		}
		Element ptu = new Element("ParamTipoUtilizacao");
		// The usage type is wrapped in ParamTipoUtilizacao as a coded value.
		addSubElementWID(ptu, "CaractEdifFraccaoTipoUtilizacao", mProject.getBuildingUsageType().toAdene());
		elm.appendChild(ptu);
		addSubElement(elm,"TotalPisosEdificio", mProject.getNumberFloors());
		addSubElement(elm,"PossuiElevador", mProject.getBoolVar("ADENE_BUILDING_LIFT", false));
		addSubElement(elm,"PossuiVeiculosEletricos", electricChargerExists);
		// PossuiChuveiroEficiencia
		addSubElement(elm,"PossuiChuveiroEficiencia", mUnit.isHydricCertification());
		addSubElement(elm,"AreaPavimento", mUnit.getArea(true));
		addSubElement(elm,"PeDireitoMedio", mUnit.getCeiling(true));
		// Tipologia: 1 to 6 rooms pass through as the code, more than 6 gives 18, and zero or a
		// negative count gives 16. For example, 4 rooms gives 4 and 7 rooms gives 18.
		int nrooms = mUnit.getNumberRooms();
		int type = 16;
		if ((nrooms>0) && (nrooms<=6))
			type = nrooms;
		else if (nrooms>6)
			type = 18;
		addSubElementWID(elm, "Tipologia", type);
		addSubElementWID(elm, "InerciaTermica", mUnit.getInertia().getInertia().toAdene());
		addSubElement(elm,"NumPisosFraccao", mUnit.getNumberFloors());
		addSubElementWID(elm, "SituacaoFraccao", mUnit.getUnitSituation().toAdene());
		addSubElement(elm,"RedeGas", mUnit.hasGasSupply());
		// Uses the same description call that checkPrevErrors measures against
		// DESCRIPTION_MAX_SIZE.
		addSubElement(elm,"Descricao", Globals.coreWorker.getDescription(mUnit, false));
		addSubElement(elm,"GrausDias", DMath.roundf(ProjectData.getGrDia(mProject),2));
		// The winter zone text "I2" gives 2, "I3" gives 3, and anything else, including "I1",
		// gives 1. The summer zone maps "V2" to 10, "V3" to 11 and anything else to 9.
		int wzt = 1;
		if (mProject.getWinterZone().equals("I2"))
			wzt = 2;
		else if (mProject.getWinterZone().equals("I3"))
			wzt = 3;
		addSubElementWID(elm, "ZonaInverno", wzt);
		int szt = 9;
		if (mProject.getSummerZone().equals("V2"))
			szt = 10;
		else if (mProject.getSummerZone().equals("V3"))
			szt = 11;
		addSubElementWID(elm, "ZonaVerao", szt);
		// Only the summer exterior temperature is capped, at 25.9, before rounding; the winter
		// value is written as computed.
		double tsum = ProjectData.getTextv(mProject);
		if (tsum>25.9)
			tsum = 25.9;
		addSubElement(elm,"TemperaturaInverno", DMath.roundf(ProjectData.getTexti(mProject),2));
		addSubElement(elm,"TemperaturaVerao", DMath.roundf(tsum,2));
		addSubElement(elm,"DuracaoAquecimento", DMath.roundf(ProjectData.getHeatingSeason(mProject),2));
		aRoot.appendChild(elm);

	}
	
	/**
	 * Writes one Envolvente for each group of surroundings from getSurroundingTypes, then one for
	 * each linear thermal bridge. The first member of a group decides its envelope type, solution
	 * code, location and U value, while areas are summed over all members, so every group must
	 * hold at least one surrounding.
	 */
	private void createCertificadoEnergetico_EnvolventesNode(Element aRoot) {
		Element elm = new Element("CertificadoEnergetico_Envolventes");
		// add surroundings
		List<List<Surrounding>> surrTypeLst = mUnit.getSurroundingTypes();
		// When BLIND_BOX_IS_WITH_ENU is set, blind boxes without a not heated place count as
		// interior surfaces; see isInternalBlindBox below.
		boolean blindBoxDefaultsInternal = mProject.getBoolVar("BLIND_BOX_IS_WITH_ENU", false);
		for (List<Surrounding> surrType:surrTypeLst) {
			Element envElm = new Element("CertificadoEnergetico_Envolvente");
			Surrounding surr = surrType.get(0);
			double totalArea = 0.0;
			// The envelope type starts from the place type and is then overridden for blind boxes,
			// beams, columns and doors. A door on an upper horizontal position therefore still
			// gets 13.
			int ptenv = 8; //PE
			if (surr.getPlaceType()==SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
				ptenv = 9; //TH
			else if (surr.getPlaceType()==SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
				ptenv = 10; //TL
			if ((surr.getType()==SurroundingTypeEn.BLIND_BOX)||(surr.getType()==SurroundingTypeEn.BEAM)||(surr.getType()==SurroundingTypeEn.COLUMN))
				ptenv = 11; // CE
			else if (surr.getType()==SurroundingTypeEn.DOOR)
				ptenv = 13; // PT
			// The solution code is rewritten in steps. First T100 becomes T34. Then beams, columns
			// and blind boxes get fixed codes. Interior positions then move T8, T9 and T10 to T11,
			// T12 and T13. Last, buried positions collapse the codes into 14 or 15. For example, a
			// buried surface with code 11 becomes 14, and one with 12 becomes 15.
			int stype = surr.getSolution().getSoltype().toAdene();
			if (stype==SurroundingSolutionTypeEn.T100.toAdene())
				stype = SurroundingSolutionTypeEn.T34.toAdene();
			if (surr.getType()==SurroundingTypeEn.BEAM)
				stype = SurroundingSolutionTypeEn.T35.toAdene();
			else if (surr.getType()==SurroundingTypeEn.COLUMN)
				stype = SurroundingSolutionTypeEn.T34.toAdene();
			else if (surr.getType()==SurroundingTypeEn.BLIND_BOX)
				stype = SurroundingSolutionTypeEn.T36.toAdene();
			if (surr.getPosition()==SurroundingPlacePosEn.INTERNAL) {
				if (stype==SurroundingSolutionTypeEn.T8.toAdene())
					stype = SurroundingSolutionTypeEn.T11.toAdene();
				else if (stype==SurroundingSolutionTypeEn.T9.toAdene())
					stype = SurroundingSolutionTypeEn.T12.toAdene();
				else if (stype==SurroundingSolutionTypeEn.T10.toAdene())
					stype = SurroundingSolutionTypeEn.T13.toAdene();
			}
			if (surr.getPosition()==SurroundingPlacePosEn.BURIED) {
				switch (stype) {
				case 8:
				case 11: {
					stype=14;
					break;
					}
				case 9:
				case 10:
				case 12:
				case 13: {
					stype=15;
					break;
					}
				}
			}
			Element ptenvElm = new Element("ParamTipoEnvolvente");
			addSubElementWID(ptenvElm, "TipoEnvolvente", ptenv);
			addSubElementWID(ptenvElm, "TipoSolucao", stype);
			envElm.appendChild(ptenvElm);
			// Location is 1 for exterior surfaces. Interior surfaces next to a not heated place
			// get 2 when btr is above 0.7 and 3 otherwise, so 0.8 gives 2 and 0.7 gives 3. Buried
			// vertical surfaces and buried cave pavements get 4, and other buried floors get 5. An
			// interior surface with no not heated place keeps 1.
			int local = 1;
			if (surr.getPosition()==SurroundingPlacePosEn.INTERNAL) {
				if (surr.getNotHeatedPlace()!=null) {
					if (surr.getNotHeatedPlace().getBtr()>0.7)
						local = 2;
					else
						local = 3;
				}
			}
			if (surr.getPosition()==SurroundingPlacePosEn.BURIED) {
				if (surr.getPlaceType()==SurroundingPlaceTypeEn.VERTICAL)
					local = 4;
				else if (surr.getPlaceType()==SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
					local = 5;
					ISO13370Object iso = surr.getWithSoilData();
					if (iso!=null) {
						if (iso.isCavePavement())
							local = 4;
					}
				}
			}
			boolean isInternalBlindBox = false;
			// With the project flag set, a blind box with no not heated place is forced to
			// location 2. It is then exported with btr areas instead of orientation areas.
			if ((surr.getType()==SurroundingTypeEn.BLIND_BOX)&&(blindBoxDefaultsInternal)&&(surr.getNotHeatedPlace()==null)) {
				local = 2;
				isInternalBlindBox  = true;
			}
			addSubElementWID(envElm, "Localizacao", local);
			if (surr.isAggravateUForATB())
				addSubElement(envElm,"IncorporaPerdas",true);
			else
				addSubElement(envElm,"IncorporaPerdas",false);
			addSubElement(envElm,"IDSolucaoPQ", surr.getSolution().getId());
			addSubElement(envElm,"Descricao", Globals.coreWorker.getDescription(surr ,false));
			// Exterior groups sum the final areas by orientation. For example, walls of 10 and 5
			// facing north and 8 facing south give N 15 and S 8. The elements follow HashMap
			// iteration order, not input order.
			if ((surr.getPosition()==SurroundingPlacePosEn.EXTERNAL)&&(!isInternalBlindBox)) {
				//Envolvente_Envolvente_AreaOrientacao
				Map<OrientationEn, Double> areaLst = new HashMap<OrientationEn, Double>();
				for (Surrounding bs:surrType) {
					OrientationEn or = bs.getOrientation();
	
					double area = mUnit.getSurroundingFinalArea(bs.getName());
					if (areaLst.containsKey(or))
						area = area+areaLst.get(or);
					areaLst.put(or, area);
				}
				Element elmOrs = new Element("Envolvente_Envolvente_AreaOrientacaos");
				for (OrientationEn or:areaLst.keySet()) {
					Element elmOr = new Element("Envolvente_Envolvente_AreaOrientacao");
					double area = areaLst.get(or);
					totalArea = totalArea + area;
					addSubElement(elmOr, "Area", DMath.roundf(area,2));
					addSubElementWID(elmOr, "TipoOrientacao", or.toAdene());
					elmOrs.appendChild(elmOr);
				} // for (OrientationEn or:areaLst.keySet())
				envElm.appendChild(elmOrs);
			}
			// Interior groups sum the areas by the btr of each member's not heated place, using
			// 1.0 for a member that has none. The btr is written with three decimals through the
			// double overload.
			if (((surr.getPosition()==SurroundingPlacePosEn.INTERNAL)&&(surr.getNotHeatedPlace()!=null))||(isInternalBlindBox)) {
				Map<Double, Double> areaLst = new HashMap<Double, Double>();
				for (Surrounding bs:surrType) {
					NHPlace nhspace = bs.getNotHeatedPlace();
					double btr = 1.0;
					if (nhspace!=null)
						btr = nhspace.getBtr();
					double area = mUnit.getSurroundingFinalArea(bs.getName());
					if (areaLst.containsKey(btr))
						area = area+areaLst.get(btr);
					areaLst.put(btr, area);
				}
				Element elmBtrs = new Element("Envolvente_Envolvente_AreaBTRs");
				boolean existsBtrs = false;
				for (double btr:areaLst.keySet()) {
					existsBtrs = true;
					Element elmBtr = new Element("Envolvente_Envolvente_AreaBTR");
					addSubElement(elmBtr, "btr", btr);
					double area = areaLst.get(btr);
					totalArea = totalArea + area;
					addSubElement(elmBtr, "Area", DMath.roundf(area,2));
					elmBtrs.appendChild(elmBtr);
				} // for (double btr:areaLst.keySet())
				if (existsBtrs)
					envElm.appendChild(elmBtrs);
			}

			Element prof = new Element("Envolvente_Envolvente_Profundidades");
			boolean existsProf = false;
			// Buried groups sum the areas by depth. A member whose soil data is a cave pavement
			// uses its mean pavement depth, and every other member uses 0, written as "0". Members
			// without soil data are left out of both the depth rows and AreaTotal.
			if (surr.getPosition()==SurroundingPlacePosEn.BURIED) {
				Map<Double, Double> depthLst = new HashMap<Double, Double>();
				for (Surrounding bs:surrType) {
					ISO13370Object iso = bs.getWithSoilData();
					if (iso!=null) {
						existsProf = true;
						double dp = 0.0;
						if (iso.isCavePavement())
							dp = iso.getPavementMedDepth();
						double barea = 0.0;
						if (depthLst.containsKey(dp))
							barea = depthLst.get(dp);
						double sarea = mUnit.getSurroundingFinalArea(bs.getName());
						barea += sarea;
						totalArea = totalArea + sarea;
						depthLst.put(dp, barea);
					}
				}
				for (double key:depthLst.keySet()) {
					Element elmProf = new Element("Envolvente_Envolvente_Profundidade");
					if (key==0.0)
						addSubElement(elmProf, "ProfundidadeZ", "0");
					else
						addSubElement(elmProf, "ProfundidadeZ", DMath.roundf(key,2));
					double area = depthLst.get(key);
					// Every depth row repeats the U value of the group's first member.
					addSubElement(elmProf, "CoefTransSolucao", surr.getCalculationU(true));
					addSubElement(elmProf, "Area", DMath.roundf(area,2));
					prof.appendChild(elmProf);
				}
			}
			if (existsProf)
				envElm.appendChild(prof);
			// Non-buried surfaces get one U value. Ordinary surfaces use their solution's value,
			// while doors and surfaces without a solution use the calculated value. The value is
			// capped at 7.1.
			if (surr.getPosition()!=SurroundingPlacePosEn.BURIED) {
				double uval = 0.0;
				if (surr.getSolution()!=null)
					if (surr.getType()!=SurroundingTypeEn.DOOR) {
						uval = surr.getSolution().getUValue(surr, true);
					} else {
						uval = surr.getCalculationU(true);
					}
				else
					uval = surr.getCalculationU(true);
				if (uval>7.1)
					uval = 7.1;
				addSubElement(envElm, "CoefTransTerm", uval);
			}
			if (mProject.getProcessType()==ProcessTypeEn.BIG_REMODELIG) {
				if (surr.isSurrChanged()) {
					addSubElement(envElm, "SujeitoIntervencao", "true");
				} else {
					addSubElement(envElm, "SujeitoIntervencao", "false");
				}
			}
			if ((surr.getType()==SurroundingTypeEn.BLIND_BOX)||(surr.getType()==SurroundingTypeEn.BEAM)||(surr.getType()==SurroundingTypeEn.COLUMN)) {
				addSubElement(envElm,"GaranteAusenciaPTP",true);
			}
			// AreaTotal is the sum of whichever orientation, btr or depth rows were written above.
			// A group that fits none of them, such as an interior surface with no not heated
			// place, gets 0.
			addSubElement(envElm,"AreaTotal",DMath.roundf(totalArea,2));
			elm.appendChild(envElm);
		} // for (List<Surrounding> surrType:surrTypeLst)
		
		
		// add linear thermal bridges
		List<LinearThermalBridge> tbLst = mUnit.getTLBridgeLst();
		// Each linear thermal bridge becomes its own envelope entry with type 12. Its solution
		// code starts from the bridge type and is adjusted below.
		for (LinearThermalBridge tb:tbLst) {
			Element envElm = new Element("CertificadoEnergetico_Envolvente");
			int ptenv = 12; //PL
			int stype = tb.getType().toAdene();
			// The slab insulation split applies unless the building is existing and uses the
			// simplified method. A façade over a not heated floor gives 40 with insulation on top
			// and 39 otherwise; a façade with a roof or terrace gives 44 or 43.
			if (((!mProject.isExistingBuilding())||(!mProject.isUseLtbSimplification()))) {
				
				if (tb.getType()==TBridgeTypeEn.FACHADA_COM_PAV_SOBRE_LNA) {
					if (tb.getSlabInsulationPos()==SlabInsulationPosEn.SUPERIOR)
						stype = 40;
					else	
						stype = 39;
				}
				else if (tb.getType()==TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO) {
					if (tb.getSlabInsulationPos()==SlabInsulationPosEn.SUPERIOR)
						stype = 44;
					else	
						stype = 43;
				}
			}
			// The lintel and sill junction always splits on whether the insulation touches the
			// window: 46 if it does, 47 if not.
			if (tb.getType()==TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL) {
				if (tb.isInsulationTouchesWindow())
					stype = 46;
				else
					stype = 47;
			}
			// Codes 50 and 49 are folded into 44 and 39 after the branches above, so neither code
			// reaches the file.
			if (stype==50)
				stype = 44;
			if (stype==49)
				stype = 39;
			
			Element ptenvElm = new Element("ParamTipoEnvolvente");
			addSubElementWID(ptenvElm, "TipoEnvolvente", ptenv);
			addSubElementWID(ptenvElm, "TipoSolucao", stype);
			envElm.appendChild(ptenvElm);
			int local = 1;
			// Location uses the same btr threshold as surfaces: above 0.7 gives 2, otherwise 3,
			// and 1 when there is no not heated place.
			if (tb.getNotHPlace()!=null) {
				if (tb.getNotHPlace().getBtr()>0.7)
					local = 2;
				else
					local = 3;						
			}
			addSubElementWID(envElm, "Localizacao", local);
			// The method and the length come straight from the bridge, and the psi value is
			// written with three decimals through the double overload.
			addSubElementWID(envElm, "Metodo", tb.getMethodType().toAdene());
			addSubElement(envElm, "Comprimento", DMath.roundf(tb.gettBridgeLength(),2));
			addSubElement(envElm, "PsiSolucao", tb.getPsiValue(true));
			elm.appendChild(envElm);
		}
		aRoot.appendChild(elm);
	}
	
	/**
	 * Adds one glazing node for each group of windows
	 * @param aRoot - node that receives the glazing nodes
	 * @param aWindowLst - windows grouped by solution
	 */
	private void exportWindowData(Element aRoot, List<List<Window>> aWindowLst) {
		for (List<Window> glst:aWindowLst) {
			// The first window stands for the whole group. Its solution gives the frame and glass
			// codes, and its position, protections, U and g values are written once for the group;
			// only the areas and the per-window rows come from every member.
			Window window = glst.get(0);
			Element winelm = new Element("CertificadoEnergetico_Envidracado");
			int wt = 1;
			WindowSolution winsol = window.getSolution();
			// A double frame makes wt 2, which later adds TipoDupla, taken from the second frame
			// and the second glass.
			if (winsol.getTypeOfFrame()==FrameNumberEn.DOUBLE)
				wt = 2;
			addSubElementWID(winelm, "TipoJanela",wt);
			int type1=1;
			int type2=1;
			// Frame material IDs M1 to M4 give a code that depends on the glass type, M5 gives 13,
			// and an unknown ID keeps 1. For instance, M2 with double glass gives 8, and M3 with
			// glass that is neither simple nor double gives 12.
			if (winsol.getFrameMaterial(0).getId().equals("M1")) { 
				// Madeira
				if (winsol.getGlass(0).getGlassType()==GlassTypeEn.SIMPLE)
					type1=1;
				else if (winsol.getGlass(0).getGlassType()==GlassTypeEn.DOUBLE)
					type1=2;
				else 
					type1=3;					
			}
			else if (winsol.getFrameMaterial(0).getId().equals("M2")) {
				// PVC
				if (winsol.getGlass(0).getGlassType()==GlassTypeEn.SIMPLE)
					type1=7;
				else if (winsol.getGlass(0).getGlassType()==GlassTypeEn.DOUBLE)
					type1=8;
				else 
					type1=9;					
				
			}
			else if (winsol.getFrameMaterial(0).getId().equals("M3")) {
				// Alumínio
				if (winsol.getGlass(0).getGlassType()==GlassTypeEn.SIMPLE)
					type1=10;
				else if (winsol.getGlass(0).getGlassType()==GlassTypeEn.DOUBLE)
					type1=11;
				else 
					type1=12;					
			}
			else if (winsol.getFrameMaterial(0).getId().equals("M4")) {
				// Aco
				if (winsol.getGlass(0).getGlassType()==GlassTypeEn.SIMPLE)
					type1=4;
				else if (winsol.getGlass(0).getGlassType()==GlassTypeEn.DOUBLE)
					type1=5;
				else 
					type1=6;					
			}
			else if (winsol.getFrameMaterial(0).getId().equals("M5"))
				type1 = 13;
			// Brick glass overrides any frame-based code with 14.
			if (winsol.getGlass(0).getGlassType()==GlassTypeEn.BRICK)
				type1 = 14;
			
			// The second frame and glass are read only for double frames, through index 1.
			if (wt==2) {
				if (winsol.getFrameMaterial(1).getId().equals("M1")) { 
					// Madeira
					if (winsol.getGlass(1).getGlassType()==GlassTypeEn.SIMPLE)
						type2=1;
					else if (winsol.getGlass(1).getGlassType()==GlassTypeEn.DOUBLE)
						type2=2;
					else 
						type2=3;					
				}
				else if (winsol.getFrameMaterial(1).getId().equals("M2")) {
					// PVC
					if (winsol.getGlass(1).getGlassType()==GlassTypeEn.SIMPLE)
						type2=7;
					else if (winsol.getGlass(1).getGlassType()==GlassTypeEn.DOUBLE)
						type2=8;
					else 
						type2=9;					
					
				}
				else if (winsol.getFrameMaterial(1).getId().equals("M3")) {
					// Alumínio
					if (winsol.getGlass(1).getGlassType()==GlassTypeEn.SIMPLE)
						type2=10;
					else if (winsol.getGlass(1).getGlassType()==GlassTypeEn.DOUBLE)
						type2=11;
					else 
						type2=12;					
				}
				else if (winsol.getFrameMaterial(1).getId().equals("M4")) {
					// Aco
					if (winsol.getGlass(1).getGlassType()==GlassTypeEn.SIMPLE)
						type2=4;
					else if (winsol.getGlass(1).getGlassType()==GlassTypeEn.DOUBLE)
						type2=5;
					else 
						type2=6;					
				}
				else if (winsol.getFrameMaterial(1).getId().equals("M5"))
					type2 = 13;
				if (winsol.getGlass(1).getGlassType()==GlassTypeEn.BRICK)
					type2 = 14;
			}
			addSubElementWID(winelm, "Tipo",type1);
			if (wt==2)
				addSubElementWID(winelm, "TipoDupla",type2);
			int ltype = 1;
			// An interior window next to a not heated place gets 2, or 3 when that place has its
			// own window; every other window gets 1.
			if (window.getPosition()==SurroundingPlacePosEn.INTERNAL) {
				if (window.getNotHeatedPlace()!=null) {
					ltype = 2;
					if (window.getNotHeatedPlace().getWindow()!=null)
						ltype = 3;
				}
			}
			addSubElementWID(winelm, "Localizacao",ltype);
			// SujeitoIntervencao is written only for big remodelling processes.
			if (mProject.getProcessType()==ProcessTypeEn.BIG_REMODELIG)
				addSubElement(winelm, "SujeitoIntervencao",window.isWindowChanged());
			addSubElement(winelm, "IDSolucaoPQ",window.getSolution().getId());
			addSubElement(winelm,"Descricao", Globals.coreWorker.getDescription(window ,false));
			// TipoProtecao is 1 when there is no protection description, 3 when any shading
			// element is exterior, and 2 otherwise. DescricaoProtecao follows only for 2 and 3.
			String protDesc = WindowData.getProtectionsDescription(window);
			boolean external = false;
			for (Window.ShadingEl sel:window.getShadingLst()) {
				if (sel.mShading.getProtectionPosition()==ProtectionPositionEn.EXTERIOR) {
					external = true;
					break;
				}
			}
			int tpid=1;
			if (!protDesc.isEmpty()) {
				if (external)
					tpid=3;
				else
					tpid=2;
			}
			addSubElementWID(winelm, "TipoProtecao",tpid);
			if (tpid!=1)
				addSubElement(winelm, "DescricaoProtecao",protDesc);
			// Caps keep the values in range: Uw at most 7.1, the glass g value at most 0.88, and a
			// total g of zero replaced by 0.01.
			double uw = window.getUwdn(true);
			if (uw>7.1)
				uw = 7.1;
			addSubElement(winelm, "CoefTransTerm",DMath.roundf(uw,2));
			double gtvi = window.getGvi();
			if (gtvi>0.88)
				gtvi = 0.88;
			addSubElement(winelm, "gtviVidro",DMath.roundf(gtvi,2));
			double gtvao = window.getGt(true);
			if (gtvao==0.0)
				gtvao = 0.01;
			addSubElement(winelm, "gtVao",gtvao);
			//AreaTotal
			double totalArea = 0.0;
			// AreaTotal sums the raw window areas and rounds once, so it can differ slightly from
			// the sum of the rounded per-window areas written below.
			for (Window bwin:glst) {
				totalArea += bwin.getArea();
			}
			addSubElement(winelm, "AreaTotal",DMath.roundf(totalArea,2));
			Element winelmSols = new Element("Envidracado_Envidracado_Solucaos");
			for (Window win:glst) {
				Element winelmSol = new Element("Envidracado_Envidracado_Solucao");
				addSubElement(winelmSol, "CodigoVao",win.getName());
				addSubElement(winelmSol, "Area",DMath.roundf(win.getArea(),2));
				// Each window carries its btr when it faces a not heated place, and its
				// orientation otherwise.
				if (win.getNotHeatedPlace()!=null)
					addSubElement(winelmSol, "Btr",win.getNotHeatedPlace().getBtr());
				else
					addSubElementWID(winelmSol, "Orientacao",win.getOrientation(true).toAdene());
				// gTCorrigido is fsv times g, rounded and then floored at 0.01. For example, fsv
				// 0.8 with g 0.5 gives 0.4. It is written for windows with no not heated place, or
				// whose not heated place has a window.
				double fsv = win.getFsv(false);
				
				double gtFoFf = fsv*win.getGt(false);
				gtFoFf = DMath.roundf(gtFoFf,2);
				if (gtFoFf<0.01)
					gtFoFf = 0.01;
				NHPlace nhspace = win.getNotHeatedPlace();
				if (nhspace!=null) {
					if (nhspace.getWindow()!=null)
						addSubElement(winelmSol,"gTCorrigido",gtFoFf);
				}
				else
					addSubElement(winelmSol,"gTCorrigido",gtFoFf);
				// Aenv is the ratio that getAenvOverApav returns for the room holding the window,
				// capped at 1.0.
				String roomName = win.getAreaElementName();
				double aenvApav = mUnit.getAenvOverApav(roomName);
				if (aenvApav>1.0)
					aenvApav = 1.0;
				addSubElement(winelmSol, "Aenv",aenvApav);				
				winelmSols.appendChild(winelmSol);
			}
			winelm.appendChild(winelmSols);
			aRoot.appendChild(winelm);
		} //for (List<Window> glst:aWindowLst)
		
	}
	
	
	
	/**
	 * Windows are collected one solution at a time. For each solution, the groups next to each not
	 * heated place come first and the groups with none come last, so the element order follows the
	 * project's solution list.
	 */
	private void createCertificadoEnergetico_EnvidracadosNode(Element aRoot) {
		Element elm = new Element("CertificadoEnergetico_Envidracados");
		// add windows
		ProjectSolutions psols = mProject.getSolutions();
		List<WindowSolution> bwinsols = psols.getWindowSolutions();
		List<NHPlace> nhplaces = mUnit.getNotHeatedPlaceLst();
		for (WindowSolution bwinsol:bwinsols) {
			for (NHPlace nhplace:nhplaces) {
				List<List<Window>> windowLst = mUnit.getWindowsForSolution(bwinsol.getId(),nhplace.getName(), null);
				exportWindowData(elm, windowLst);
			} // for (NHPlace nhplace:nhplaces)
			// windows without a not heated place
			List<List<Window>> windowLst = mUnit.getWindowsForSolution(bwinsol.getId(), null, null);
			exportWindowData(elm, windowLst);
		} // for (WindowSolution bwinsol:bwinsols)
		aRoot.appendChild(elm);
		
	}

	/**
	 * Norma is always 2. Only the EN15242 method yields detailed data; other methods write fixed
	 * defaults and append a note to m_exportMessage. The air change rates at the end are written
	 * for every method.
	 */
	private void createVentilacaoNode(Element aRoot) {
		Element elm = new Element("Ventilacao");
		addSubElementWID(elm, "Norma", 2);
		Ventilation vent = mUnit.getVentilation();
		if (vent.getVcalcMethod()==VentilationCalcMethodEn.EN15242) {
			VentilationEN15242 vobj = vent.getVen15242();
			// With EN15242 selected but no data object, only Norma, the rates and the description
			// are written.
			if (vobj!=null) {
				addSubElement(elm, "FoiMedidoValorn", vobj.wasMeasuredN50());
				if (vobj.wasMeasuredN50()) {
					addSubElement(elm, "Valorn", vobj.getN50());
				}
				// Any of the four opening figures above zero makes TemAberturasAr true. Each
				// positive figure becomes its own opening entry, with type 1 to 4 in the order
				// fixed area, A2, A10, A20.
				boolean hasOpen = false;
				if ((vobj.getFixedOpeningsArea()>0.0)||(vobj.getA2Flow()>0.0)||(vobj.getA10Flow()>0.0)||(vobj.getA20Flow()>0.0))
					hasOpen = true;
				addSubElement(elm, "TemAberturasAr", hasOpen);
				if (hasOpen) {
					Element openElm = new Element("Ventilacao_Ventilacao_Aberturas");
					if (vobj.getFixedOpeningsArea()>0.0) {
						Element topn = new Element("Ventilacao_Ventilacao_Abertura");
						addSubElementWID(topn, "TipoAbertura", 1);
						addSubElement(topn, "AreaLivreOuCaudal", vobj.getFixedOpeningsArea());
						openElm.appendChild(topn);
					}
					if (vobj.getA2Flow()>0.0) {
						Element topn = new Element("Ventilacao_Ventilacao_Abertura");
						addSubElementWID(topn, "TipoAbertura", 2);
						addSubElement(topn, "AreaLivreOuCaudal", vobj.getA2Flow());
						openElm.appendChild(topn);						
					}
					if (vobj.getA10Flow()>0.0) {
						Element topn = new Element("Ventilacao_Ventilacao_Abertura");
						addSubElementWID(topn, "TipoAbertura", 3);
						addSubElement(topn, "AreaLivreOuCaudal", vobj.getA10Flow());
						openElm.appendChild(topn);						
					}
					if (vobj.getA20Flow()>0.0) {
						Element topn = new Element("Ventilacao_Ventilacao_Abertura");
						addSubElementWID(topn, "TipoAbertura", 4);
						addSubElement(topn, "AreaLivreOuCaudal", vobj.getA20Flow());
						openElm.appendChild(topn);						
					}
					elm.appendChild(openElm);
				}
				
				// Any passive duct makes ExisteNaturalSemObstrucao true and adds
				// EscoamentoNatural.
				List<VentilationEN15242.PassiveDuct> ductLst = vobj.getDuctLst();
				if (ductLst.size()>0)
					addSubElement(elm, "ExisteNaturalSemObstrucao", true);
				else
					addSubElement(elm, "ExisteNaturalSemObstrucao", false);
				boolean hasExtractionDuct = false;
				if (ductLst.size()>0) {
					boolean extraction = false, insuf = false;
					for (VentilationEN15242.PassiveDuct pd:ductLst) {
						if (pd.mIsExtraction)
							extraction = true;
						else
							insuf=true;
					}
					// Duct direction gives 2 when only extraction ducts exist, 1 when there is any
					// supply duct, and 3 when both exist. With both present, the steps go 2, then
					// 1, then 3.
					int dt = 1; // insuflação
					if (extraction) {
						hasExtractionDuct = true;
						dt = 2; // extração
					}
					if (insuf)
						dt = 1; // insuflação
					if (extraction&&insuf)
						dt = 3; // ambos
					
					addSubElementWID(elm, "EscoamentoNatural", dt);
				}
				// Mechanical and hybrid are exclusive. Mechanical without hybrid sets ismech, both
				// flags set isHybrid, and the hybrid flag alone sets neither.
				boolean ismech=false,isHybrid=false;
				if ((vobj.mHasMechanicalVentilation)&&(!vobj.mHasHybridVentilation))
					ismech=true;
				else if ((vobj.mHasMechanicalVentilation)&&(vobj.mHasHybridVentilation))
					isHybrid=true;
				int mechType=1;
				// The fan consumption is multiplied by 1000 and spread over the 8760 hours of a
				// year, so 87.6 gives 10.0.
				double wattCons = vent.getFanElectricalConsumption()*1000;
				wattCons = wattCons/8760;
				// Ventilator directions give the flow code: supply and extraction give 3, supply
				// only gives 1, and extraction only gives 2. With no ventilators the code stays 1.
				// The same code and power go under the mechanical or the hybrid elements,
				// whichever applies.
				if (vobj.getVentilatorLst().size()>0) {
					boolean hasAdm=false, hasExast=false;
					for (VentilationEN15242.Ventilator ventilator:vobj.getVentilatorLst()){
						if (ventilator.mIsExtraction)
							hasExast=true;
						else
							hasAdm=true;						
					} // for (VentilationEN15242.Ventilator ventilator:vobj.getVentilatorLst())
					if (hasAdm&&hasExast)
						mechType=3;
					else if (hasAdm)
						mechType=1;
					else if (hasExast)
						mechType=2;					
					}
				addSubElement(elm, "ExisteMeioMecanico", ismech);
				if (ismech) {
					addSubElementWID(elm, "EscoamentoMecanico", mechType);
					addSubElement(elm, "PotenciaMeioMecanico", DMath.roundf(wattCons,1));
				}
				addSubElement(elm, "ExisteMeioHibrido", isHybrid);
				if (isHybrid) {
					addSubElementWID(elm, "EscoamentoHibrido", mechType);
					addSubElement(elm, "PotenciaMeioHibrido", DMath.roundf(wattCons,1));					
				}
				// The night cooling flag comes from the unit. In the branch without EN15242 data
				// it is written as true.
				addSubElement(elm, "ArrefecimentoNocturnoJanelas", mUnit.mWindowsAllowNocturneCooling);
			}
		} else {
			// no EN 15242 data to export; the user must confirm the data on the site
			addSubElement(elm, "FoiMedidoValorn", false);
			addSubElement(elm, "TemAberturasAr", false);
			addSubElement(elm, "ExisteNaturalSemObstrucao", false);
			addSubElement(elm, "ExisteMeioMecanico", false);
			addSubElement(elm, "ExisteMeioHibrido", false);
			addSubElement(elm, "ArrefecimentoNocturnoJanelas", true);
			m_exportMessage = m_exportMessage.concat("Após importar o ficheiro xml para o site da Adene deverá aceder ao separador da ventilação e confirmar os dados inseridos\n\n");
		}
		// The estimated rate is floored at 0.01 before rounding, and RPHMinimo is always 0.5.
		double rphEstimado = vent.getEstimateRph();
		if (rphEstimado<0.01)
			rphEstimado = 0.01;
		addSubElement(elm, "RPHEstimada", DMath.roundf(rphEstimado,2));
		addSubElement(elm, "RPHMinimo", 0.5);
		addSubElement(elm, "RPHi", DMath.roundf(vent.getWinterRph(),2));
		addSubElement(elm, "RPHv", DMath.roundf(vent.getSummerRph(),2));
		addSubElement(elm, "Descricao", Globals.coreWorker.getDescription(vent, false));
		
		aRoot.appendChild(elm);	
	}
	
	/**
	 * Writes one equipment entry for each technical system. Each entry holds type codes, optional
	 * brand data and photo, production figures, one function node for each use served, and
	 * installation data. With no systems, only ExisteEquipamento false is written.
	 */
	private void createSistemaTecnicoNode(Element aRoot) {
		Element elm = new Element("SistemaTecnico");
		List<TechnicalSystem> tecSystems = mUnit.getTechnicalSystemLst();
		if (tecSystems.size()>0) {
			addSubElement(elm, "ExisteEquipamento", true);
			Element stelm = new Element("SistemaTecnico_SistemaTecnico_Equipamentos");
			for (TechnicalSystem tsys:tecSystems) {
				Element quipElm = new Element("SistemaTecnico_SistemaTecnico_Equipamento");
				Element pte = new Element("ParamTipo");
				// Fuel codes 7, 8 and 9 are merged into 15. The same range marks the fuels whose
				// final energy is summed below.
				int fuel = tsys.getFuel().adeneType;
				if ((fuel>6)&&(fuel<10))
					fuel = 15;
				addSubElementWID(pte,"FonteEnergia", fuel);
				int vte = 1;
				// If the system type has no code, the error is shown to the user and the equipment
				// type stays 1.
				try {
					vte = (DataTypesDBase.getAdeneValueForSystem(tsys.getSystemType(), null));
				} catch (EUserException e) {
					GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", e.getMessage());
				}
				addSubElementWID(pte,"TipoEquipamento", vte);
				quipElm.appendChild(pte);
				// Intervention here means the system is flagged as new, and it is written only for
				// big remodelling.
				if (mProject.getProcessType()==ProcessTypeEn.BIG_REMODELIG) {
					boolean intervention = false;
					if (tsys.isNew())
						intervention = true;
					addSubElement(quipElm, "SujeitoIntervencao", intervention);
				}
				addSubElement(quipElm, "NumUnidadesIguais", tsys.getNumberEqualParts());
				if (!tsys.getBrand().trim().isEmpty())
					addSubElement(quipElm, "Marca", tsys.getBrand().trim());
				if (!tsys.getModel().trim().isEmpty())
					addSubElement(quipElm, "Modelo", tsys.getModel().trim());
				if (!tsys.getRange().trim().isEmpty())
					addSubElement(quipElm, "Gama", tsys.getRange().trim());
				// photo starts as an empty File and is replaced only when a photo path is set.
				// With an existing file, EquipamentoAcessivel is true and the file is Base64
				// encoded under Foto. A read error drops only the Foto node, and the flag stays
				// true.
				File photo = new File("");
				if (tsys.getPhotoPath()!=null)
					photo = new File(tsys.getPhotoPath());
				if (photo.exists() && photo.isFile()) {	
				addSubElement(quipElm, "EquipamentoAcessivel", true);
				Element photoNode = new Element("Foto");
				try {
						byte[] buffer = new byte[1000];
						FileInputStream inputStream = new FileInputStream(photo);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						int read;
						while ((read = inputStream.read(buffer)) != -1) {
							stream.write(buffer, 0, read);
						}
						inputStream.close();
						String photodata = Base64.encodeBase64String(stream.toByteArray());
						addSubElement(photoNode, "Ficheiro", photodata);
						quipElm.appendChild(photoNode);
					} catch (IOException e) {
						
					}
				} else { 
					addSubElement(quipElm, "EquipamentoAcessivel", false);
				}
				addSubElement(quipElm, "Descricao", Globals.coreWorker.getDescription(tsys, false));
				// The needs are taken with getNic(true) here, while addSystemFunctionToNode reads
				// getNic(false).
				SheetE sheete = mCalculator.getSheetE();
				SheetG sheetg = mCalculator.getSheetG();
				double nic = sheete.getNic(true);
				if (tsys.getSystemLst().size()>0) {
					double total_energy = 0.0;
					boolean to_insert_final = false;
					for (TechnicalSystemInt tsi:tsys.getSystemLst()) {
						if  (tsi.getSystemType()==TechnicalSystemTypeEn.eSOLAR) {
							SolarTSystem solts = (SolarTSystem)tsi;
							double areatotal = solts.getSolarCollectorArea();
							addSubElement(quipElm, "AreaTotalColetores", DMath.roundf(areatotal,2));
							total_energy = solts.getHeatingEsolar()+solts.gethWEsolar()+solts.getPoolEsolar();
							double prodSol = total_energy;
							// Productivity is the total solar energy per collector area, or the
							// total itself when the area is 0.
							if (areatotal>0.0)
								prodSol = total_energy/areatotal;
							addSubElement(quipElm, "Produtividade", DMath.roundf(prodSol,2));
							// The reference divides the standard solar energy by occupants times
							// 0.65. For example, 1300 with 4 occupants gives 1300 / 2.6 = 500.
							double prodRef = solts.getStandardEsolar();
							int npers = mUnit.getOccupantsNumber();
							prodRef = prodRef/((double)npers*0.65);
							addSubElement(quipElm, "ProdutividadeReferencia", DMath.roundf(prodRef,2));
							addSubElement(quipElm, "ProducaoTotalEnergia", DMath.roundf(total_energy,2));	
						}
						else if (tsi.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
							// Electric production sums all five Eren parts, and the collector area
							// reported is capped at 150.
							ElectricProductionTSystem epsys = (ElectricProductionTSystem) tsi;
							total_energy = epsys.mHwsEren + epsys.mHeatingEren + epsys.mCoolingEren+ epsys.mVentilationEren + epsys.mExportEren;
							double area = epsys.mCollectorsArea;
							if (area>150.0)
								area = 150.0;
							addSubElement(quipElm, "AreaTotalColetores", DMath.roundf(area,2));
							addSubElement(quipElm, "Produtividade", DMath.roundf(epsys.mProductivity,2));
							addSubElement(quipElm, "ProducaoTotalEnergia", DMath.roundf(total_energy,2));	
							addSubElement(quipElm, "PossuiBateriaEnergia", epsys.mHasBattery);
						}
						else {
							CHotWaterTSystem hwts = null;
							AirConditioningTSystem acts = null;
							if ((tsi.getSystemType()==TechnicalSystemTypeEn.eCOOLING)||(tsi.getSystemType()==TechnicalSystemTypeEn.eHEATING)) {
								acts = (AirConditioningTSystem)tsi;
							} else if (tsi.getSystemType()==TechnicalSystemTypeEn.eHOT_WATER) {
								hwts = (CHotWaterTSystem)tsi;
							}
							// For systems burning fuels 7 to 9, final energy is the share of needs
							// divided by the percent efficiency, times 100. For example, heating
							// share 0.5, nic 60, area 100 and efficiency 300 give 0.5 × 60 × 100 /
							// 300 × 100 = 1000. Hot water uses the yearly hot water need instead.
							if ((tsys.getFuel().adeneType>6)&&(tsys.getFuel().adeneType<10)) {
								to_insert_final = true;
								if (acts!=null) {
									double frac = TechnicSystemData.getHeatingFractionForSystem(acts, mUnit, nic, false, null, null);
									if (acts.getCorrectedHeatingEfficiency()>0)
										total_energy = total_energy + ((frac * nic *mUnit.getArea())/acts.getCorrectedHeatingEfficiency())*100.0;
								} else if (hwts!=null) {
									double faqs = TechnicSystemData.getHotWaterFractionForSystem(hwts, mUnit, false, true);
									double hwTotal = mUnit.getYearlyHotWaterEnergyNecc(false);
									if (hwts.getCorrectedEfficiencyWithPipeInsulation()>0)
										total_energy = total_energy + ((faqs * hwTotal)/hwts.getCorrectedEfficiencyWithPipeInsulation())*100.0;									
								}
							}
						}
					}
					// The fuel-based sum is written once, after all subsystems have added to it.
					if (to_insert_final) 
						addSubElement(quipElm, "ProducaoTotalEnergia", DMath.roundf(total_energy,2));	
				}
				// function
				if (tsys.getSystemLst().size()>0) {
					Element felm = new Element("SistemaTecnico_SistemaTecnico_Funcaos");
					// The use codes follow addSystemFunctionToNode: 1 heating, 2 cooling, 3 hot
					// water, 4 pool, 5 export. Air conditioning can add both 1 and 2, and solar
					// adds one function for each use with energy above zero.
					for (TechnicalSystemInt tsi:tsys.getSystemLst()) {
						CHotWaterTSystem hwts = null;
						AirConditioningTSystem acts = null;
						SolarTSystem solts = null;
						ElectricProductionTSystem epsys = null;
						PoolHeatingTSystem phsys = null;
						if ((tsi.getSystemType()==TechnicalSystemTypeEn.eCOOLING)||(tsi.getSystemType()==TechnicalSystemTypeEn.eHEATING)) {
							acts = (AirConditioningTSystem)tsi;
						} else if (tsi.getSystemType()==TechnicalSystemTypeEn.eHOT_WATER) {
							hwts = (CHotWaterTSystem)tsi;
						} else if  (tsi.getSystemType()==TechnicalSystemTypeEn.eSOLAR) {
							solts = (SolarTSystem)tsi;
						} else if  (tsi.getSystemType()==TechnicalSystemTypeEn.eELECTRICITY) {
							epsys = (ElectricProductionTSystem)tsi;
						} else if  (tsi.getSystemType()==TechnicalSystemTypeEn.ePOOL_HEATING) {
							phsys = (PoolHeatingTSystem)tsi;
						}
						if (hwts!=null) {
							addSystemFunctionToNode(felm, tsi, 3);
						}
						else if (acts!=null) {
							if (acts.isMakesHeating())
								addSystemFunctionToNode(felm, tsi, 1);
							if (acts.isMakesCooling())
								addSystemFunctionToNode(felm, tsi, 2);
						} 
						else if (solts!=null){
							if (solts.gethWEsolar()>0.0)
								addSystemFunctionToNode(felm, tsi, 3);
							if (solts.getHeatingEsolar()>0.0)
								addSystemFunctionToNode(felm, tsi, 1);
							if (solts.getPoolEsolar()>0.0)
								addSystemFunctionToNode(felm, tsi, 4);
						}
						else if (epsys!=null) {
							if (epsys.mHwsEren>0.0)
								addSystemFunctionToNode(felm, tsi, 3);
							// Electric heating and cooling functions also need a positive SheetG
							// electrical consumption for that use. That consumption is the divisor
							// for the share in addSystemFunctionToNode, so this keeps it above
							// zero.
							if (epsys.mHeatingEren>0.0 && sheetg.getElectricalConsumptionHeatingAirConditioningUse()>0.0)
								addSystemFunctionToNode(felm, tsi, 1);
							if (epsys.mCoolingEren>0.0&&sheetg.getElectricalConsumptionCoolingAirConditioningUse()>0.0)
								addSystemFunctionToNode(felm, tsi, 2);
							if (epsys.mExportEren>0.0)
								addSystemFunctionToNode(felm, tsi, 5);
						}
						else if (phsys!=null) {
							addSystemFunctionToNode(felm, tsi, 4);
						}
					}
					quipElm.appendChild(felm);
				}
				// Installation data is written for every existing building, and for big
				// remodelling only when an install date exists. Without a date, the last day of
				// the construction year is used.
				if ((mProject.getProcessType()==ProcessTypeEn.EXISTENT)||	(mProject.getProcessType()==ProcessTypeEn.BIG_REMODELIG && tsys.getInstallDate(true)!=null)) {
					// installation
					Element ielm = new Element("Instalacao");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date idate = tsys.getInstallDate(true);
					Calendar cal1 = new GregorianCalendar();
					if (idate!=null)
						cal1.setTime(idate);
					else
						cal1.set(mProject.getConstYear(true), Calendar.DECEMBER, 31);
					addSubElement(ielm, "DataInstalacaoEquipamento", sdf.format(cal1.getTime()));
					addSubElement(ielm, "DesignacaoComercial", tsys.getInstallCompany());
					addSubElement(ielm, "Telefone", tsys.getInstallPhone());
					addSubElement(ielm, "Email", tsys.getInstallEmail());
					// The maintenance date is written only when the registry flag is set and a
					// date exists; otherwise RegistoManutencaoSistema is false.
					if (tsys.isMaintenanceRegistry() && tsys.getMaintenanceDate()!=null) {
						addSubElement(ielm, "RegistoManutencaoSistema", true);
						Date mdate = tsys.getMaintenanceDate();
						cal1 = new GregorianCalendar();
						cal1.setTime(mdate);
						addSubElement(ielm, "DataManutencao", sdf.format(cal1.getTime()));
					} else
						addSubElement(ielm, "RegistoManutencaoSistema", false);
					
					
					quipElm.appendChild(ielm);
				}
				stelm.appendChild(quipElm);
			}
			elm.appendChild(stelm);
		} else
			addSubElement(elm, "ExisteEquipamento", false);
		aRoot.appendChild(elm);
	}
	
	/**
	 * Writes one Funcao node for the subsystem and the use code aftype. Power, efficiency,
	 * reference efficiency, share of needs, renewable energy and consumption are filled according
	 * to the subsystem's kind. Each figure is written only when above zero, so a value left at 0.0
	 * leaves its element out.
	 */
	private void addSystemFunctionToNode(Element aParent, TechnicalSystemInt aTsi, int aftype) {
		CHotWaterTSystem hwts = null;
		AirConditioningTSystem acts = null;
		SolarTSystem solts = null;
		ElectricProductionTSystem eptsys = null;
		PoolHeatingTSystem phsys = null;
		if ((aTsi.getSystemType()==TechnicalSystemTypeEn.eCOOLING)||(aTsi.getSystemType()==TechnicalSystemTypeEn.eHEATING)) {
			acts = (AirConditioningTSystem)aTsi;
		} else if (aTsi.getSystemType()==TechnicalSystemTypeEn.eHOT_WATER) {
			hwts = (CHotWaterTSystem)aTsi;
		} else if  (aTsi.getSystemType()==TechnicalSystemTypeEn.eSOLAR) {
			solts = (SolarTSystem)aTsi;
		} else if  (aTsi.getSystemType()==TechnicalSystemTypeEn.eELECTRICITY) {
			eptsys = (ElectricProductionTSystem)aTsi;
		} else if  (aTsi.getSystemType()==TechnicalSystemTypeEn.ePOOL_HEATING) {
			phsys = (PoolHeatingTSystem)aTsi;
		}
		Element funcelm = new Element("SistemaTecnico_SistemaTecnico_Funcao");  
		Element fut = new Element("ParamUsoTipo");
		addSubElementWID(fut,"TipoUso",aftype);
		funcelm.appendChild(fut);
		// Potencia, Eficiencia, EficienciaReferencia, ParcelaNecessidades, EREN, ConsumoEnergia
		double power=0.0, eff=0.0, refeff=0.0, frac=0.0, eren=0.0, enerTotal=0.0;
		SheetE sheete = mCalculator.getSheetE();
		SheetF sheetf = mCalculator.getSheetF();
		SheetG sheetg = mCalculator.getSheetG();
		// Both needs are read with the false flag, unlike the getNic(true) used for the fuel
		// energy sum in createSistemaTecnicoNode.
		double nvc = sheetf.getNvc(false);
		double nic = sheete.getNic(false);
		if (hwts!=null) {
			power = hwts.getPowerOutput();
			// The corrected efficiency is in percent. It is rounded before dividing by 100, so
			// 312.456 becomes 312.46, then 3.1246, and after the final rounding 3.12.
			eff = DMath.roundf(hwts.getCorrectedEfficiency(),2)/100.0;
			TechnicalSystem msystem = hwts.getGlobalSys();
			refeff = ProjectData.getHWRefYield(msystem.getSystemType(), msystem.getFuel());
			// frac and faqs come from the same call. Consumption is the share times the yearly hot
			// water need, divided by the efficiency and scaled by 100 for the percent scale.
			frac = TechnicSystemData.getHotWaterFractionForSystem(hwts, mUnit, false, true);
			double faqs = TechnicSystemData.getHotWaterFractionForSystem(hwts, mUnit, false, true);
			double hwTotal = mUnit.getYearlyHotWaterEnergyNecc(false);
			if (hwts.getCorrectedEfficiencyWithPipeInsulation()>0)
				enerTotal = ((faqs * hwTotal)/hwts.getCorrectedEfficiencyWithPipeInsulation())*100.0;
			enerTotal = DMath.roundf(enerTotal,2);
			eren = hwts.getEren();
		} else if (acts!=null) {
			// aftype 1 takes the heating figures with nic; any other use code takes the cooling
			// figures with nvc.
			if (aftype==1) {
				power = acts.getHeatingPowerOutput();
				eff = DMath.roundf(acts.getCorrectedHeatingEfficiency(),2)/100.0;
				frac = TechnicSystemData.getHeatingFractionForSystem(acts, mUnit, nic, false, null, null);
				if (acts.getCorrectedHeatingEfficiency()>0)
					enerTotal = (frac * nic *mUnit.getArea())/acts.getCorrectedHeatingEfficiency()*100.0;
				enerTotal = DMath.roundf(enerTotal,2);
				TechnicalSystem msystem = acts.getGlobalSys();
				refeff = ProjectData.getAirCondRefYield(msystem.getSystemType(), true, msystem.getFuel(), false);
				eren = acts.getHeatingEren(nic);
			}
			else {
				power = acts.getCoolingPowerOutput();
				eff = DMath.roundf(acts.getCorrectedCoolingEfficiency(),2)/100.0;
				frac = TechnicSystemData.getCoolingFractionForSystem(acts, mUnit, nvc, false, null, null);
				if (acts.getCorrectedCoolingEfficiency()>0)
					enerTotal = (frac * nvc *mUnit.getArea())/acts.getCorrectedCoolingEfficiency()*100.0;
				enerTotal = DMath.roundf(enerTotal,2);
				TechnicalSystem msystem = acts.getGlobalSys();
				refeff = ProjectData.getAirCondRefYield(msystem.getSystemType(), false, msystem.getFuel(), false);
				eren = acts.getCoolingEren(nvc);
			} 				
		} else if (solts!=null) {			
			// Solar fills only eren and frac, and only when the subsystem serves the requested
			// use. Power, efficiency and consumption stay at 0 and are left out.
			if (solts.isMakesHotWater()&&(aftype==3)) {
				eren = solts.gethWEsolar();
				frac = TechnicSystemData.getHotWaterFractionForSystem(solts, mUnit, false, true);
			}
			else if (solts.isMakesHeating()&&(aftype==1)) {
				eren = solts.getHeatingEsolar();
				frac = TechnicSystemData.getHeatingFractionForSystem(solts, mUnit, nic, false, null, null);
			}
			else if (solts.isMakesPool()&&(aftype==4)) {
				eren = solts.getPoolEsolar();
				frac = TechnicSystemData.getPoolSolarFulfill(mUnit, solts);
			}
		} else if (eptsys!=null) {
			// For electric production, the share is the Eren for the use divided by the SheetG
			// electrical consumption for that use, so 300 over 1200 gives 0.25. Export always has
			// a share of 1.0.
			if (aftype==1) { // heating
				double heatingNeed = sheetg.getElectricalConsumptionHeatingAirConditioningUse();
				eren = eptsys.mHeatingEren;
				frac = DMath.roundf(eptsys.mHeatingEren/heatingNeed, 2);
			} else if (aftype==2) { // cooling
				double coolingNeed = sheetg.getElectricalConsumptionCoolingAirConditioningUse();
				eren = eptsys.mCoolingEren;
				frac = DMath.roundf(eptsys.mCoolingEren/coolingNeed, 2);
			} else if (aftype==3) { // hot water
				double need = sheetg.getElectricalConsumptionHWSUse();
				eren = eptsys.mHwsEren;
				frac = DMath.roundf(eptsys.mHwsEren/need, 2);
			} else if (aftype==6) { // ventilation
				double need = sheetg.getElectricalConsumptionVentilationUse();
				eren = eptsys.mVentilationEren;
				frac = DMath.roundf(eptsys.mVentilationEren/need, 2);				
			} else if (aftype==5) { // export
				eren = eptsys.mExportEren;
				frac = 1.0;				
			}
		} else if (phsys!=null) {
			// Pool heating efficiency is divided by 100 without the earlier rounding that the
			// other kinds use.
			eren = phsys.getEren();
			power = phsys.m_power;
			frac = phsys.getCorrectedFulfillNecc();
			eff = phsys.getCorrectedEfficiency()/100.0;
			enerTotal = phsys.getEnergyConsumption(); 
			refeff = TechnicSystemData.getPoolReferenceEff(phsys);
		} 
		if (eff>10.0) // 1000% max
			eff = 10.0;
		eff = DMath.roundf(eff,2);
		if (power>0.0)
			addSubElement(funcelm, "Potencia", power);
		if (eff>0.0) {
			double s_eff = eff, s_effs=0.0;
			if (aftype==1) {
				if (acts!=null) {
					if ((acts.isSCOP()||(eren>0.0))&&(acts.m_globalSystem.getSystemType()<=13)) {
						String estype = acts.m_globalSystem.getName();
						s_effs = eff;
						s_eff = eff;
					}
				}
			} else if (aftype==2) {
				if (acts!=null) {
					if ((acts.isSEER()||(eren>0.0))&&(acts.m_globalSystem.getSystemType()<=13)) {					
						String estype = acts.m_globalSystem.getName();
						s_effs = eff;
						s_eff = eff;
					}
				}				
			} else if (aftype==4) {
				if (phsys!=null) {
					if ((phsys.m_isScop||(eren>0.0))&&(phsys.m_globalSystem.getSystemType()<=13)) {					
						String estype = phsys.m_globalSystem.getName();
						s_effs = eff;
						s_eff = eff;
					}
				}				
			} else if (aftype==3) {
				if (hwts!=null) {
					if (hwts.m_globalSystem.getSystemType()<=13) {					
						if (eren>0.0) {
							s_effs = s_eff;
						}
					}
				}				
			}
			// s_eff starts as eff, and each branch above that assigns it uses eff again.
			// Eficiencia is therefore the capped, rounded efficiency whenever that value is
			// positive.
			if (s_eff>0.0)
				addSubElement(funcelm, "Eficiencia", DMath.roundf(s_eff,2));
		}
		if (refeff>0.0)
			addSubElement(funcelm, "EficienciaReferencia", DMath.roundf(refeff,2));
		if (frac>0.0)
			addSubElement(funcelm, "ParcelaNecessidades", DMath.roundf(frac,2));
		if (eren>0.0)
			addSubElement(funcelm, "EREN", DMath.roundf(eren,2));
		if (enerTotal>0.0)
			addSubElement(funcelm, "ConsumoEnergia", DMath.roundf(enerTotal,2));
		aParent.appendChild(funcelm);
	}
	
	/**
	 * Writes the unit's energy indicators from SheetE, SheetF and SheetG, applying floors and caps
	 * before rounding, then a table of summer gains from SheetD.
	 */
	private void createEnergiaNode(Element aRoot) {
		Element elm = new Element("Energia");
		// limits provides only mErenAffected, used for RenHab; every other figure comes straight
		// from the sheets or the unit.
		DL118Limits.RehIndicatorLimits limits = DL118Limits.getRehIndicators(mUnit);
		SheetE sheete = mCalculator.getSheetE();
		SheetF sheetf = mCalculator.getSheetF();
		SheetG sheetg = mCalculator.getSheetG();
		double nic = sheete.getNic(false);
		double ni = sheete.getNi(false);
		// The heating limit is floored at 0.1.
		if (ni<0.1)
			ni = 0.1;
		double nvc = sheetf.getNvc(false);
		double nv = sheetf.getNv(false);
		double qa = sheetg.getQa();
		double qaref = sheetg.getQaRef();
		double wvm = mUnit.getVentilation().getFanElectricalConsumption();
		double erentot = sheetg.getTotalInternalUsedEren();
		
		// get eren min total
		double mineren = mUnit.getDoubleVar("MIN_TOTAL_EREN", 0.0);
		double erenexp = sheetg.getTotalErenExp();
		double ntc = sheetg.getNtc(false);
		double nt = sheetg.getNt(false);
		double reh_hab = limits.mErenAffected;
		
		// A stored MIN_TOTAL_EREN of zero, or none at all, is replaced by the sum of the standard
		// solar energy of every solar subsystem.
		if (mineren==0.0) {
			List<TechnicalSystem> tsystems = mUnit.getTechnicalSystemLst();
			for (TechnicalSystem tsys:tsystems) {
				List<TechnicalSystemInt> slst = tsys.getSystemLst();
				for (TechnicalSystemInt tsi:slst) {
					if  (tsi.getSystemType()==TechnicalSystemTypeEn.eSOLAR) {
						SolarTSystem stsi = (SolarTSystem)tsi;
						mineren += stsi.getStandardEsolar();
					}
				}				
			}
			
		}
		addSubElement(elm, "EnergAquecimento",DMath.roundf(nic, 1));
		addSubElement(elm, "LimiteAquecimento",DMath.roundf(ni, 1));
		addSubElement(elm, "EnergArrefecimento",DMath.roundf(nvc, 1));
		addSubElement(elm, "LimiteArrefecimento",DMath.roundf(nv, 1));
		addSubElement(elm, "QA",DMath.roundf(qa, 0));
		addSubElement(elm, "QARef",DMath.roundf(qaref, 0));
		addSubElement(elm, "Wvm",DMath.roundf(wvm, 0));
		addSubElement(elm, "EREN",DMath.roundf(erentot, 0));
		addSubElement(elm, "ERENMin",DMath.roundf(mineren, 0));
		addSubElement(elm, "ERENExt",DMath.roundf(erenexp, 0));
		// RenHab turns the affected Eren ratio into a percentage, so 0.35 is written as 35.
		addSubElement(elm, "RenHab",DMath.roundf(reh_hab*100.0, 2));
		addSubElement(elm, "EnergPrimaria",DMath.roundf(ntc, 2));
		addSubElement(elm, "LimitePrimaria",DMath.roundf(nt, 2));	

		// The heating reference is floored at 0.1 when it is zero or negative. Both heating values
		// are capped at 600, and each cap adds a label to mExcessValues. Cooling values are capped
		// at 100 and hot water values at 200, without a label.
		double avr = sheetg.getHeatingRefPerformanceValue();
		if (avr<=0.0)
			avr = 0.1;
		if (avr>600.0) {
			avr = 600.0;
			mExcessValues.add("Indicador de desempenho - Valor de referência para Aquecimento");
		}
		double avv = sheetg.getHeatingPerformanceValue();
		if (avv>600.0) {
			avv = 600.0;
			mExcessValues.add("Indicador de desempenho - Valor do edifício para Aquecimento");
		}
		addSubElement(elm, "AquecimentoValRef",DMath.roundf(avr, 1));
		addSubElement(elm, "AquecimentoValEdif",DMath.roundf(avv, 1));
		double aren = sheetg.getHeatingPerformanceErenFactor();
		addSubElement(elm, "AquecimentoRenovavel",DMath.roundf(aren, 1));
		double arrvr = sheetg.getCoolingRefPerformanceValue();
		double arrvv = sheetg.getCoolingPerformanceValue();
		if (arrvr>100.0)
			arrvr = 100.0;
		if (arrvv>100.0)
			arrvv = 100.0;
		addSubElement(elm, "ArrefecimentoValRef",DMath.roundf(arrvr, 1));
		addSubElement(elm, "ArrefecimentoValEdif",DMath.roundf(arrvv, 1));
		double arren = sheetg.getCoolingPerformanceErenFactor();
		addSubElement(elm, "ArrefecimentoRenovavel",DMath.roundf(arren, 1));
		double hwvr = sheetg.getHWRefPerformanceValue();
		if (hwvr>200.0)
			hwvr = 200.0;
		double hwvv = sheetg.getHWPerformanceValue();
		if (hwvv>200.0)
			hwvv = 200.0;
		double hwren = sheetg.getHWPerformanceErenFactor();
		addSubElement(elm, "AQSValRef",DMath.roundf(hwvr, 1));
		addSubElement(elm, "AQSValEdif",DMath.roundf(hwvv, 1));
		addSubElement(elm, "AQSRenovavel",DMath.roundf(hwren, 1));
		// renewable share weighted by the energy of each use
		double erentotal = hwvv*hwren + arrvv*arren + avv*aren;
		double totalener = hwvv + arrvv + avv;
		// The weights are the capped values. For example, hot water 100 at 0.5, cooling 20 at 0
		// and heating 80 at 0.25 give (50 + 0 + 20) / 200 = 0.35.
		addSubElement(elm, "EnergRenovavel",DMath.roundf(erentotal/totalener, 1));
		double co2 = sheetg.getTotalCO2();
		addSubElement(elm, "EmissoesCO2Primaria",DMath.roundf(co2, 1));
		
		SheetD sheetd = mCalculator.getSheetD();
		// Five fixed rows follow, one for each gain source, with indicator codes 1, 2, 4, 7 and 9.
		// Only roofs fill QsolDesvao and only internal gains fill Qint; every other column is
		// written as 0.
		Element coolelms = new Element("Energia_Energia_Arrefecimentos");
		// roofs
		double qsext = sheetd.getQsolvRoofsExt();
		double qsint = sheetd.getQsolvRoofsInt();
		Element coolelm = new Element("Energia_Energia_Arrefecimento");
		addSubElementWID(coolelm, "EnergiaIndicador", 1);
		addSubElement(coolelm, "QsolEXT", DMath.roundf(qsext, 2));
		addSubElement(coolelm, "QsolDesvao", DMath.roundf(qsint, 2));
		addSubElement(coolelm, "Qint", 0);
		coolelms.appendChild(coolelm);
		// walls
		qsext = sheetd.getQsolvWalls();
		coolelm = new Element("Energia_Energia_Arrefecimento");
		addSubElementWID(coolelm, "EnergiaIndicador", 2);
		addSubElement(coolelm, "QsolEXT", DMath.roundf(qsext, 2));
		addSubElement(coolelm, "QsolDesvao", 0);
		addSubElement(coolelm, "Qint", 0);
		coolelms.appendChild(coolelm);
		// doors
		qsext = sheetd.getQsolvDoors();
		coolelm = new Element("Energia_Energia_Arrefecimento");
		addSubElementWID(coolelm, "EnergiaIndicador", 4);
		addSubElement(coolelm, "QsolEXT", DMath.roundf(qsext, 2));
		addSubElement(coolelm, "QsolDesvao", 0);
		addSubElement(coolelm, "Qint", 0);
		coolelms.appendChild(coolelm);
		// windows
		qsext = sheetd.getQsolvWindows();
		coolelm = new Element("Energia_Energia_Arrefecimento");
		addSubElementWID(coolelm, "EnergiaIndicador", 7);
		addSubElement(coolelm, "QsolEXT", DMath.roundf(qsext, 2));
		addSubElement(coolelm, "QsolDesvao", 0);
		addSubElement(coolelm, "Qint", 0);
		coolelms.appendChild(coolelm);
		// internal gains
		double qint = sheetd.getQintv();
		coolelm = new Element("Energia_Energia_Arrefecimento");
		addSubElementWID(coolelm, "EnergiaIndicador", 9);
		addSubElement(coolelm, "QsolEXT", 0);
		addSubElement(coolelm, "QsolDesvao", 0);
		addSubElement(coolelm, "Qint", DMath.roundf(qint, 2));
		coolelms.appendChild(coolelm);
		elm.appendChild(coolelms);
		aRoot.appendChild(elm);
	}

	/**
	 * With no measures, writes the justification, plus notes for J3. Otherwise it writes each
	 * listed measure and then summary totals, which come from the global results measure or from
	 * the only measure.
	 */
	private void createMedidaMelhoriaNode(Element aRoot) {
		Element elm = new Element("MedidaMelhoria");
		List<ImprovementMeasure> improvLst = mUnit.getImprovementMeasureLst();
		// A null list and an empty list are treated alike.
		if ((improvLst == null)||(improvLst.size()==0)) {
			addSubElement(elm, "IncluiMedida", false);
			addSubElementWID(elm, "Justificacao", mUnit.getNonExistingMeasureJustification().toAdene()); 
			if (mUnit.getNonExistingMeasureJustification()==ImprovementMeasureJustificationEn.J3)
				addSubElement(elm, "Observacoes", mUnit.getGeneralImprovementNotes());
		}
		else {
			addSubElement(elm, "IncluiMedida", true);
			Element impElms = new Element("MedidaMelhoria_MedidaMelhoria_Medidas");
			for (ImprovementMeasure improv:improvLst) {
				// Null entries are reported through sendCrashMessage and skipped, so the rest of
				// the list is still exported.
				if (improv==null) {
					Globals.coreWorker.sendCrashMessage("ExportXml - Improvement measure null");
					continue;
				}
					boolean includeMeasure = true;
					// The global results measure is exported as a measure only when it is the sole
					// one; in a longer list it feeds the summary instead.
					if ((improv.isGlobalResultsMeasure())&&(improvLst.size()>1))
						includeMeasure = false;
					if (includeMeasure) {					
					Element impElm = new Element("MedidaMelhoria_MedidaMelhoria_Medida");
					Element paramMed = new Element("ParamMedida");
					addSubElementWID(paramMed, "MedidaCategoria", improv.getAssociatedWith().toAdene()); 
					// The subcategory goes through toAdeneReh rather than toAdene.
					addSubElementWID(paramMed, "MedidaDesignacao", improv.getAssociatedWithSub().toAdeneReh());
					impElm.appendChild(paramMed);
					addSubElement(impElm, "DescricaoDetalhada", improv.getDescription());
					addSubElement(impElm, "ConsideradaRecalculo", improv.isMeasureToConsiderInFinal());
					addSubElement(impElm, "NovoNic", DMath.roundf(improv.getNic(), 2));
					addSubElement(impElm, "NovoNvc", DMath.roundf(improv.getNvc(), 2));
					addSubElement(impElm, "NovoQa", DMath.roundf(improv.getQa(), 2));
					addSubElement(impElm, "NovoNtc", DMath.roundf(improv.getNtc(), 2));
					addSubElement(impElm, "NovoNt", DMath.roundf(improv.getNt(), 2));											
					addSubElement(impElm, "NovoQuantidadeTotal", DMath.roundf(improv.getQuant(), 2));
					addSubElement(impElm, "ValorTotal", DMath.roundf(improv.getMeasureCost(), 2));
					addSubElement(impElm, "EmissoesCO2", DMath.roundf(improv.getCO2(), 2));
					// CustoInvestimento is the unrounded cost, while ValorTotal above is the same
					// cost rounded.
					addSubElement(impElm, "CustoInvestimento", improv.getMeasureCost());
					double poup = improv.getAnnualEnergyCostRed();
					// A negative saving becomes 0.01 for each measure, but 0.0 in the summary
					// below.
					if (poup<0.0)
						poup = 0.01;
					addSubElement(impElm, "PoupancaFatura", poup);
					Element mesind = new Element("MedidaMelhoriaIndicador");

					// A zero heating reference becomes 0.01. Cooling values are capped at 100
					// here, but not in the summary block.
					double val = improv.getHeatingRefPerformanceValue();
					if (val==0.0)
						val = 0.01;
					addSubElement(mesind, "AquecimentoValRef", DMath.roundf(val, 2));
					val = improv.getHeatingPerformanceValue();
					addSubElement(mesind, "AquecimentoValEdif", DMath.roundf(val, 2));
					val = improv.getHeatingPerformanceErenFactor();
					addSubElement(mesind, "AquecimentoRenovavel", DMath.roundf(val, 2));
					
					val = improv.getCoolingRefPerformanceValue();
					if (val>100)
						val = 100;
					addSubElement(mesind, "ArrefecimentoValRef", DMath.roundf(val, 2));
					val = improv.getCoolingPerformanceValue();
					if (val>100)
						val = 100;
					addSubElement(mesind, "ArrefecimentoValEdif", DMath.roundf(val, 2));
					val = improv.getCoolingPerformanceErenFactor();
					addSubElement(mesind, "ArrefecimentoRenovavel", DMath.roundf(val, 2));
					
					val = improv.getHwRefPerformanceValue();
					addSubElement(mesind, "AQSValRef", DMath.roundf(val, 2));
					val = improv.getHwPerformanceValue();
					addSubElement(mesind, "AQSValEdif", DMath.roundf(val, 2));
					val = improv.getHwPerformanceErenFactor();
					addSubElement(mesind, "AQSRenovavel", DMath.roundf(val, 2));

	
					impElm.appendChild(mesind);
					
					// The benefits container is appended even when no flag is set, and is then
					// empty.
					Element benefEml = new Element("MedidaMelhoriaMedida_MedidaMelhoria_Medida_CoBeneficios");
					if (improv.isEnrBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.ENR.toAdene());
					if (improv.isTerBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.TER.toAdene());
					if (improv.isAcuBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.ACU.toAdene());
					if (improv.isPatBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.PAT.toAdene());
					if (improv.isQaiBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.QAI.toAdene());
					if (improv.isSegBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.SEG.toAdene());
					if (improv.isFimBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.FIM.toAdene());
					if (improv.isRenBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.REN.toAdene());
					if (improv.isVisBen())
						addBenefitToImprovementMeasure(benefEml, ImprovBenefitsEn.VIS.toAdene());
					impElm.appendChild(benefEml);
					
					impElms.appendChild(impElm);
				}
			}
			elm.appendChild(impElms);
			// Summary fields are written for each global measure, and for a single measure even if
			// it is not global. With one measure, the same data appears both in the measure list
			// and here.
			for (ImprovementMeasure improv:improvLst) {
				if ((improv.isGlobalResultsMeasure())||(improvLst.size()==1)) {
					addSubElement(elm, "Ht", improv.getHt());
					addSubElement(elm, "CustoInvestimento", improv.getMeasureCost());
					double poup = improv.getAnnualEnergyCostRed();
					if (poup<0.0)
						poup = 0.0;
					addSubElement(elm, "PoupancaFactura", poup);
					addSubElement(elm, "NovoNtc", DMath.roundf(improv.getNtc(), 2));
					addSubElement(elm, "NovoNt", DMath.roundf(improv.getNt(), 2));
					addSubElement(elm, "NovoNic", DMath.roundf(improv.getNic(), 2));
					addSubElement(elm, "NovoNvc", DMath.roundf(improv.getNvc(), 2));
					addSubElement(elm, "NovoQa", DMath.roundf(improv.getQa(), 2));

					Element mesind = new Element("MedidaMelhoriaIndicador");
					double val = improv.getHeatingRefPerformanceValue();
					if (val==0.0)
						val = 0.01;
					addSubElement(mesind, "AquecimentoValRef", DMath.roundf(val, 2));
					val = improv.getHeatingPerformanceValue();
					addSubElement(mesind, "AquecimentoValEdif", DMath.roundf(val, 2));
					val = improv.getHeatingPerformanceErenFactor();
					addSubElement(mesind, "AquecimentoRenovavel", DMath.roundf(val, 2));
					
					val = improv.getCoolingRefPerformanceValue();
					addSubElement(mesind, "ArrefecimentoValRef", DMath.roundf(val, 2));
					val = improv.getCoolingPerformanceValue();
					addSubElement(mesind, "ArrefecimentoValEdif", DMath.roundf(val, 2));
					val = improv.getCoolingPerformanceErenFactor();
					addSubElement(mesind, "ArrefecimentoRenovavel", DMath.roundf(val, 2));
					
					val = improv.getHwRefPerformanceValue();
					addSubElement(mesind, "AQSValRef", DMath.roundf(val, 2));
					val = improv.getHwPerformanceValue();
					addSubElement(mesind, "AQSValEdif", DMath.roundf(val, 2));
					val = improv.getHwPerformanceErenFactor();
					addSubElement(mesind, "AQSRenovavel", DMath.roundf(val, 2));
	
					elm.appendChild(mesind);
					addSubElement(elm, "EmissoesCO2", DMath.roundf(improv.getCO2(), 2));
				}
			}

		}
		aRoot.appendChild(elm);
	}
	
	private void addBenefitToImprovementMeasure(Element aNode, int aId) {
		Element benEml = new Element("MedidaMelhoriaMedida_MedidaMelhoria_Medida_CoBeneficio");
		addSubElementWID(benEml, "CoBeneficio", aId);
		aNode.appendChild(benEml);
	}
	
	/**
	 * Attaches the report files under fixed element names and binary type codes. Photos and DOCS_n
	 * documents then go inside one additional container, which is appended only if at least one of
	 * those files was embedded.
	 */
	private void createDocumentacaoNode(Element aRoot) {
		Element elm = new Element("Documentacao");
		// Only this path is trimmed before use.
		String fname = mUnit.getPathVar("PQ_REPORT", "").trim();
		if (!fname.isEmpty()) {
			addFileToNode(elm, "RelatorioPerito", 4, fname);
		}
		fname = mUnit.getPathVar("FC_REPORT", "");
		if (!fname.isEmpty()) {
			addFileToNode(elm, "FolhaCalculo1", 7, fname);
		}
		fname = mUnit.getPathVar("VENT_CALC_REPORT", "");
		if (!fname.isEmpty()) {
			addFileToNode(elm, "FolhaCalculo2", 25, fname);
		}
		fname = mUnit.getPathVar("RESPT_FILE", "");
		if (!fname.isEmpty()) {
			addFileToNode(elm, "TermoResponsabilidade", 21, fname);
		}
		fname = mUnit.getPathVar("PQ_SURVEY", "");
		if (!fname.isEmpty()) {
			addFileToNode(elm, "Levantamento", 19, fname);
		}
		fname = mUnit.getPathVar("SOLTERM_FILE", "");
		if (!fname.isEmpty()) {
			addFileToNode(elm, "RelatorioSolterm", 20, fname);
		}
		// Photos are embedded with binary type 22, each with its PHOTO_n_SUBTITLE caption.
		boolean hasAddDoc = false;
		Element doce = new Element("Documentacao_Documentacao_Adicionals");
		fname = mUnit.getPathVar("PHOTO_1_FILE", "");
		if (!fname.isEmpty()) {
			boolean succ = addOtherFileToNode(doce, 22, fname, mUnit.getStringVar("PHOTO_1_SUBTITLE", ""));
			if (succ)
				hasAddDoc = true;
		}
		fname = mUnit.getPathVar("PHOTO_2_FILE", "");
		if (!fname.isEmpty()) {
			boolean succ = addOtherFileToNode(doce, 22, fname, mUnit.getStringVar("PHOTO_2_SUBTITLE", ""));
			if (succ)
				hasAddDoc = true;
		}
		fname = mUnit.getPathVar("PHOTO_3_FILE", "");
		if (!fname.isEmpty()) {
			boolean succ = addOtherFileToNode(doce, 22, fname, mUnit.getStringVar("PHOTO_3_SUBTITLE", ""));
			if (succ)
				hasAddDoc = true;
		}
		// DOCS_n files are read until the first empty path, as in checkPrevErrors. Each is stored
		// with its DOCS_n_SUBTITLE caption and type 15.
		int num = 1;
		fname = mUnit.getPathVar("DOCS_"+num+"_FILE", "");
		while (!fname.isEmpty())
		{
			boolean succ = addOtherFileToNode(doce, 15, fname, mUnit.getStringVar("DOCS_"+num+"_SUBTITLE", ""));
			num++;
			fname = mUnit.getPathVar("DOCS_"+num+"_FILE", "");
			if (succ)
				hasAddDoc = true;
		}
		if (hasAddDoc)
			elm.appendChild(doce);
		aRoot.appendChild(elm);
	}
	
	/**
	 * The entry with its caption is appended only when the file itself was embedded, so a failed
	 * file leaves no caption-only entry behind.
	 */
	private boolean addOtherFileToNode(Element aRoot, int aFtype, String aPath, String aSubtitle) {
		Element elm = new Element("Documentacao_Documentacao_Adicional");
		addSubElement(elm, "Legenda", aSubtitle);
		boolean succ = addFileToNode(elm, "Ficheiro", aFtype, aPath);
		if (succ)
			aRoot.appendChild(elm);
		return succ;
	}
	
	/**
	 * Reads the whole file and embeds it as Base64 under Ficheiro, with the type code in
	 * TipoFicheiroBinario. The node is appended only on success. A file of 10 bytes or fewer, or a
	 * read error, returns false and adds nothing.
	 */
	private boolean addFileToNode(Element aRoot, String aNodeName, int aFtype, String aPath) {
		Element rp = new Element(aNodeName);
		addSubElementWID(rp, "TipoFicheiroBinario", aFtype);
		try {
			byte[] buffer = new byte[1000];
			FileInputStream inputStream = new FileInputStream(aPath);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				stream.write(buffer, 0, read);
			}
			inputStream.close();
			if (stream.size()<=10)
				return false;
			String docdata = Base64.encodeBase64String(stream.toByteArray());
			addSubElement(rp, "Ficheiro", docdata);
			aRoot.appendChild(rp);
			return true;
		} catch (IOException e) {
			return false;
		}		
	}
	
	/**
	 * Carries out the export that exportToFile set up. The progress task has no known length, and
	 * cancellation is checked only after the work is done, which then raises InterruptedException.
	 */
	@Override
	public void run(IProgressMonitor aMonitor) throws InvocationTargetException,
			InterruptedException {
		aMonitor.beginTask("A exportar xml - Fração :" + mUnit.getName(),
				IProgressMonitor.UNKNOWN);
		mCalculator = Globals.coreWorker.projectCalculator;
		// The sheets must be built before createDocument, because its section builders read SheetD
		// to SheetG from mCalculator.
		mCalculator.createREHSheets(mUnit);
		createDocument();
		
		aMonitor.done();
		if (aMonitor.isCanceled())
			throw new InterruptedException("A exportação do xml foi cancelada");

	}

}
