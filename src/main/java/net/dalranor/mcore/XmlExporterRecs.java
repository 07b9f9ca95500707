/*
 * Builds an energy-certificate XML document for one services-type Unit of a Project, writes it to
 * a file and checks it against an XSD schema, reporting the result through m_exportMessage and
 * m_hasErrors. checkPrevErrors is a separate pre-export pass. It shows one warning for each input
 * the export would reject, such as counts, text lengths, the calculation model and attachment
 * sizes, and returns true if any check failed. The export needs two calls in order. exportToFile
 * only stores the unit, project and target path. run then takes the shared ProjectCalculator,
 * builds the RECS sheets, caches the unit's RecsData and calls createDocument. createDocument
 * groups the unit's spaces into usage-type buckets, splits the calculated consumptions among them,
 * and appends each section to the root in a fixed order through the addSubElement helpers. Line
 * breaks in text values are carried as a placeholder token and turned back into newlines only when
 * the serialized text is written to disk.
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
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.recs.RecsReferenceValues;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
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
 * Implements IRunnableWithProgress so the export can run under an Eclipse progress dialog. The
 * fields below are filled by exportToFile and run before createDocument reads them, so an instance
 * is not ready to export until both have been called, in that order.
 */
public class XmlExporterRecs extends XmlExporterBase implements IRunnableWithProgress {
	
	/**
	 * Unit being exported. exportToFile sets it and every create… method reads it, so running
	 * createDocument before exportToFile dereferences null.
	 */
	private Unit m_unit = null;
	/**
	 * Project that owns m_unit. checkPrevErrors fills it from the unit only when it is still null,
	 * while exportToFile always overwrites it.
	 */
	private Project m_project = null;
	/**
	 * Path of the output file. createDocument uses it both to write the XML and, afterwards, as
	 * the source it validates.
	 */
	private String fname = null;
	/**
	 * Calculator taken from Globals.coreWorker in run. Its getRecsResults() supplies every
	 * consumption, indicator and renewable value in the document, so it must be set before
	 * createDocument.
	 */
	private ProjectCalculator calculator = null;
	/**
	 * RECS data of m_unit, cached by run right after createRECSSheets. It is read for the external
	 * lighting power and for the Ap area that divides every per-use indicator.
	 */
	private UnitRecsData recsData = null;
	private List<String> excessValues = new ArrayList<String>();
	
	/**
	 * Usage-type buckets, rebuilt on each createDocument call by createTipologiaServicosList. The
	 * characterization section and the energy balance both iterate them in list order, so their
	 * elements appear in the same order.
	 */
	private List<TipologiaServicos> tipologiaServicos = new ArrayList<TipologiaServicos>();
	
	/**
	 * One bucket of spaces that share a UnitUsageTypeEn. Areas and volume are summed as spaces
	 * join. The consumption fields stay 0 until calculateTipologiaServicesConsumptions fills them.
	 */
	private class TipologiaServicos{
		UnitUsageTypeEn type = UnitUsageTypeEn.FS_1;
		
		/**
		 * Summed area of principal spaces of this type. Its share of the unit's type-A area splits
		 * heating, cooling, hot water, ventilation and pump consumption.
		 */
		double principalArea = 0;
		/**
		 * Summed area of non-principal spaces of this type. It counts only toward the total bucket
		 * area, which splits the other-consumption total and forms the exported balance area.
		 */
		double complementarArea = 0;
		
		double volume = 0;
		/**
		 * Ceiling height, set once from the first space that created the bucket as its volume over
		 * its area.
		 */
		double ceiling = 0;
		/**
		 * Only the bucket flagged here receives the pontual and external illumination consumption,
		 * so that consumption is counted exactly once.
		 */
		boolean isTheMainSpace = false;//Marca se deverá ser a tipologia principal
		
		double illuminationConsumption = 0;
		double heatingConsumption = 0;
		double coolingConsumption = 0;
		double ventilationConsumption = 0;
		double pumpConsumption = 0;
		double hotWaterConsumption = 0;
		double otherConsumption = 0;
		/**
		 * Sum of the seven consumption fields above. It is computed after they are set and written
		 * as Consumo in the per-bucket balance.
		 */
		double totalConsumption = 0;
		
		
		/**
		 * Spaces assigned to this bucket. They are iterated to add up each space's illumination
		 * consumption.
		 */
		List<AreaElement> spaceList = new ArrayList<AreaElement>();
	}
	
	/**
	 * Temporary accumulator used only to choose the principal usage type: the total area per usage
	 * type within one list.
	 */
	private class SpaceUsageAreas{
		double area = 0;
		UnitUsageTypeEn spaceUsageTypeEn = null;
	}

	/**
	 * Runs every check without stopping at the first failure, so the user gets one warning per
	 * problem, and returns true when at least one check failed. For example, an oversized report
	 * plus a description that is too long produce two warnings and a result of true.
	 */
	@Override
	public boolean checkPrevErrors(Unit unit,Shell parent) {
		boolean error = false;
		// m_project may still be null here because exportToFile has not run yet. The owner check
		// further down reads from it.
		if (m_project==null)
			m_project = unit.getProject();
		
		//Atualiza os resultados das medidas de melhoria antes da verificação
		ImprovementMeasureData.updateImprovementMeasuresResults(unit);
		
		// For each technical system whose type code is 16, every hot-water subsystem must define a
		// tank. Each subsystem without one adds its own warning and sets the error flag.
		for (TechnicalSystem tsys : unit.getTechnicalSystemLst()) {
			if (tsys.getSystemType() == 16){
				for (TechnicalSystemInt sys : tsys.getSystemLst()) {
					if (sys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
						CHotWaterTSystem nsys = (CHotWaterTSystem)sys;
						// The cast to CHotWaterTSystem relies on the eHOT_WATER type check just
						// above.
						if (!nsys.hasTank()){
							String mesg = "O sistema técnico '"+tsys.getName() + "' é um termoacumulador mas não possui definido nenhum depósito de acumulação.\nDeverá corrigir a situação para o dentherm poder determinar o Qpr máximo.";
							GUIAux.showWarningMessage(parent, "Erro", mesg);
							error = true;
						}
					}
				}
			}
		}
		
		// The measure list is limited to 20 entries, plus one when a global-results measure is
		// present. For example, 21 measures including a global one pass, while 21 without a global
		// one fail. A null list skips this check entirely.
		boolean has_global = false;
		if (unit.getImprovementMeasureLst()!=null){
			for (ImprovementMeasure im : unit.getImprovementMeasureLst()) {
				if (im.isGlobalResultsMeasure())
					has_global = true;
			}
			int mnumber = 20;
			if (has_global)
				++mnumber;
			// The limit counts every entry in the list, including the global measure itself, which
			// is why mnumber grows by one when a global measure exists.
			if (unit.getImprovementMeasureLst().size() > mnumber){
				error = true;
				String mesg = "O número de medidas de melhoria não pode ser superior a 20 (mais a medida total)";
				GUIAux.showWarningMessage(parent,"Erro", mesg);
			}
		}
		
		// The lengths checked are those of the same strings createDocument writes: the unit notes,
		// the conclusion and the generated description.
		String aditionalNotes = unit.getNotes();
		String notes = unit.getConclusion();
		// The description is generated by the core worker, so its length depends on the current
		// unit data rather than on stored text.
		String description = Globals.coreWorker.getDescription(unit, false);
		
		if (description.length() > CoreWorker.DESCRIPTION_MAX_SIZE){
			error = true;
			String mesg = "O número de caracteres da descrição da fração não pode ser superior a "+CoreWorker.DESCRIPTION_MAX_SIZE + " (possui "+description.length()+").";
			GUIAux.showWarningMessage(parent,"Erro", mesg);
		}
		if (notes.length() > CoreWorker.NOTES_MAX_SIZE){
			error = true;
			String mesg = "O número de caracteres das notas e observações não pode ser superior a "+CoreWorker.NOTES_MAX_SIZE + " (possui "+notes.length()+").";
			GUIAux.showWarningMessage(parent,"Erro", mesg);
		}
		if (aditionalNotes.length() > CoreWorker.NOTES_MAX_SIZE){
			error = true;
			String mesg = "O número de caracteres das notas e observações adicionais não pode ser superior a "+CoreWorker.NOTES_MAX_SIZE + " (possui "+aditionalNotes.length()+").";
			GUIAux.showWarningMessage(parent,"Erro", mesg);
		}
		
		People owner = m_project.getOwner();
		if (owner!=null){
			// The owner is optional. Only the length of its name is limited here.
			if (owner.getName().length() > CoreWorker.OWNER_NAME_MSIZE){
				error = true;
				String mesg = "O número de caracteres do nome do proprietário não pode ser superior a "+CoreWorker.OWNER_NAME_MSIZE + " (possui "+owner.getName().length()+").";
				GUIAux.showWarningMessage(parent,"Erro", mesg);
			}
		}
		
		Date currentDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.get(Calendar.YEAR);
		
		//Métodos de cálculo anteriores a CalculationModelEn.eJUL_2021 impedem a exportação
 		if (AddonsKernel.getCalculationMethod(unit).toValue() < CalculationModelEn.eJUL_2021.toValue()){
 			// Calculation models whose toValue() is below that of eJUL_2021 block the export,
 			// whatever else passes.
 			String mesg = "Após 1 de Julho de 2021 não é possível exportar ficheiros xml de processos com métodos de cálculo anteriores.\nDeverá alterar a data do processo para efetuar a exportação.";
			GUIAux.showWarningMessage(parent,"Erro", mesg);
			error = true;
 		}
 		
 		//Procura o tamanho dos ficheiros definidos na fração
 		String fname = unit.getPathVar("PQ_VISIT_DECLARATION", "");
 		// Each attachment path is checked only when set. fileSizeOk accepts a path whose file does
 		// not exist, so a stale path is not reported here. This local fname hides the field of the
 		// same name.
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.VISIT_MAX_SIZE)){
 				String mesg = "A declaração da visita possui um tamanho superior ao permitido (máx: "+ CoreWorker.VISIT_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("PQ_REPORT", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.RP_MAX_SIZE)){
 				String mesg = "O relatório do perito possui um tamanho superior ao permitido (máx: "+ CoreWorker.RP_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("FC_REPORT", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.FC_MAX_SIZE)){
 				String mesg = "A folha de cálculo possui um tamanho superior ao permitido (máx: "+ CoreWorker.FC_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("VENT_CALC_REPORT", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.VENT_MAX_SIZE)){
 				String mesg = "A folha de cálculo da ventilação possui um tamanho superior ao permitido (máx: "+ CoreWorker.VENT_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("RESPT_FILE", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.RESPONS_MAX_SIZE)){
 				String mesg = "O termo de responsabilidade possui um tamanho superior ao permitido (máx: "+ CoreWorker.RESPONS_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("PQ_SURVEY", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.LEV_MAX_SIZE)){
 				String mesg = "O levantamento possui um tamanho superior ao permitido (máx: "+ CoreWorker.LEV_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("SOLTERM_FILE", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.SOLAR_MAX_SIZE)){
 				String mesg = "O relatório do sistema solar possui um tamanho superior ao permitido (máx: "+ CoreWorker.SOLAR_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		// All three optional photos share the same image limit, and each warning names the
 		// offending file.
 		fname = unit.getPathVar("PHOTO_1_FILE", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.IMG_MAX_SIZE)){
 				String mesg = "A fotografia ("+fname + ") possui um tamanho superior ao permitido (máx: "+ CoreWorker.IMG_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("PHOTO_2_FILE", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.IMG_MAX_SIZE)){
 				String mesg = "A fotografia ("+fname + ") possui um tamanho superior ao permitido (máx: "+ CoreWorker.IMG_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		fname = unit.getPathVar("PHOTO_3_FILE", "");
 		if (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.IMG_MAX_SIZE)){
 				String mesg = "A fotografia ("+fname + ") possui um tamanho superior ao permitido (máx: "+ CoreWorker.IMG_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 		}
 		// Extra documents are numbered DOCS_1_FILE, DOCS_2_FILE and so on. The scan stops at the
 		// first empty path, so a gap in the numbering hides every later document.
 		// createDocumentacaoNode embeds documents using the same scan.
 		int num = 1;
 		fname = unit.getPathVar("DOCS_"+num+"_FILE", "");
 		while (!fname.isEmpty()){
 			if (!fileSizeOk(fname, CoreWorker.OTHER_DOCS_MAX_SIZE)){
 				String mesg = "O documento ("+fname + ") possui um tamanho superior ao permitido (máx: "+ CoreWorker.OTHER_DOCS_MAX_SIZE + " kb)";
 				GUIAux.showWarningMessage(parent,"Erro", mesg);
 				error = true;
 			}
 			++num;
 			fname = unit.getPathVar("DOCS_"+num+"_FILE", "");
 		}
		return error;
	}
	
	/**
	 * Verifica se um ficheiro existe mas possui um tamanho maior do que o permitido pelo portal da Adene
	 * @param fname
	 * @param maxSize
	 * @return
	 */
	public boolean fileSizeOk(String fname,int maxSize){
		File file = new File(fname);
		// The size is turned into whole kilobytes by integer division before comparing, so up to
		// 1023 extra bytes still pass. For example, with maxSize 500, a file of 512,900 bytes
		// gives 500 kb and passes. A path that does not exist also returns true.
		return (!file.exists() || (file.length()/1024)<=maxSize);
	}

	@Override
	public void exportToFile(Unit unit, String fname, Shell parent) {
		// Only stores the unit, project and path. Nothing is written until run executes, and run
		// depends on these three fields.
		m_unit = unit;
		m_project = unit.getProject();
		this.fname = fname;
	}
	
	/**
	 * Adiciona um elemento da forma
	 * <name>data</name>
	 * @param parent
	 * @param name
	 * @param data
	 */
	private void addSubElement(Element parent,String name,String data){
		Element item = new Element(name);
		// Line breaks become a placeholder token, which createDocument turns back into newlines
		// after serialization, so the serializer never handles raw breaks inside text. CRLF is
		// replaced first so that it yields a single token: "a\r\nb" becomes "a[[|NL|]]b" rather
		// than two tokens.
		data = data.replace("\r\n","[[|NL|]]");
		data = data.replace("\n","[[|NL|]]");
		data = data.replace("\r","[[|NL|]]");
		// Characters not allowed in XML are stripped after the replacement, so the placeholder
		// token itself survives.
		data = XMLTools.stripNonValidXMLCharacters(data);
		item.appendChild(data);
		parent.appendChild(item);
	}
	
	/**
	 * Adiciona um elemento da forma 
	 * <name>data</name>
	 * @param parent
	 * @param name
	 * @param data
	 */
	private void addSubElement(Element parent,String name,int data){
		// Integers are written in plain decimal through Integer.toString.
		addSubElement(parent, name, Integer.toString(data));
	}
	
	/**
	 * Adiciona um elemento da forma
	 * <name><ID>data</ID></name>
	 * @param parent
	 * @param name
	 * @param data
	 */
	private void addSubElementWID(Element parent,String name,int data){
		// Wraps the value in an ID child, the shape used for every coded field. For example, name
		// "Tipo" with 3 yields <Tipo><ID>3</ID></Tipo>.
		Element item = new Element(name);
		addSubElement(item, "ID", data);
		parent.appendChild(item);
	}
	
	/**
	 * Adiciona um elemento da forma
	 * <name>data</name>
	 * @param parent
	 * @param name
	 * @param data
	 */
	private void addSubElement(Element parent,String name,double data){
		// Uses Double.toString, which switches to E notation below 0.001 and from 10^7 upward. For
		// that reason many callers round with DMath.roundf before passing a value.
		addSubElement(parent, name, Double.toString(data));
	}
	
	/**
	 * Adiciona um elemento da forma
	 * <name>data</name>
	 * @param parent
	 * @param name
	 * @param data
	 */
	private void addSubElement(Element parent, String name, boolean data){
		// Booleans are written as the lowercase literals true and false.
		String str = "false";
		if (data)
			str = "true";
		addSubElement(parent,name,str);
	}

	/**
	 * Efectua a criação do XML
	 */
	private void createDocument() {
		//Root node
		Element root = new Element("CertificadoEnergetico");
		
		//utiliza a versão rápida das descrições
		Globals.coreWorker.resetFastDescriptions();
		// Fast descriptions are reset and enabled for the duration of the export, so every
		// generated description reflects the current data. The flag is switched off again at the
		// end of this method.
		Globals.coreWorker.m_useFastDescriptions = true;
		
		// The buckets must exist and hold their consumptions before createFractionData and
		// createBalancoEnergeticoNode iterate them, so these two calls must stay ahead of the
		// section builders.
		createTipologiaServicosList();
		calculateTipologiaServicesConsumptions();
				
		//PARÂMETROS -------------------------------------------------------------------------------------------------------------
		//Tipo de contexto
		addSubElementWID(root, "Tipo", m_project.getRehContextType().toAdene());
		//Tipo de processo
		addSubElementWID(root, "Contexto", m_project.getProcessType().toAdene());
		//Motivo de emissão do certificado
		addSubElementWID(root, "MotivoEmissao", m_project.getCertificateContext().toAdene());
		
		//DADOS IDENTIFICAÇÃO -----------------------------------------------------------------------------------------------------------------------
		createBuildingIdentification(root);
		//DADOS DE CARACTERIZAÇÃO DA FRACÇÃO AUTÓNOMA - -----------------------------------------------------------------------------------------------------------------------
		createFractionData(root);
		//ENVOLVENTES ----------------------------------------------------------------------------------------------------
		createCertificadoEnergetico_EnvolventesNode(root);
		//DADOS DO ENVIDRAÇADO ------------------------------------------------------------------------------------------------------
		createCertificadoEnergetico_EnvidracadosNode(root);		
		//VENTILAÇÃO -------------------------------------------------------------------------------------------------------
		createVentilationNode(root);		
		//SISTEMAS TÉCNICOS
		createSistemaTecnicoNode(root);		
		//Outros sistemas técnicos
		createOutrosSistemasTecnicosNode(root);		
		//BALANÇO ENERGÉTICO -------------------------------------------------------------------------------
		createBalancoEnergeticoNode(root);
		//MEDIDA DE MELHORIA ------------------------------------------------------------------------------------------------
		createMedidaMelhoriaNode(root);
		//ANEXOS ------------------------------------------------------------------------------------------
		createDocumentacaoNode(root);
		
		// Notes and conclusion become optional elements that are omitted when empty.
		// checkPrevErrors enforces their maximum lengths beforehand.
		String aditionalNotes = m_unit.getNotes();
		String notes = m_unit.getConclusion();		
		

		if (notes.length()>0)
			addSubElement(root, "NotasObservacoes", notes);
		
		if (aditionalNotes.length() > 0)
			addSubElement(root, "NotasObservacoesAdicionais", aditionalNotes);
	
		//cria o texto xml
		OutputStream os = new ByteArrayOutputStream();
		// The document is first serialized to memory with four-space indentation. On an
		// IOException only the message is stored, and the file is still written from whatever
		// bytes were produced.
		Document doc = new Document(root);
		try {
			Serializer serializer = new Serializer(os);
			serializer.setIndent(4);
			serializer.write(doc);
		} catch (IOException e) {
			String mess = "Erro ao exportar o xml - erro: \n\n"+e.getMessage();
			m_exportMessage = mess;
			System.err.println(e);
		}
		
		//Escreve o ficheiro
		File file = new File(fname);
		try {
			FileOutputStream fout = new FileOutputStream(file);
			// The cast is valid because os was created as a ByteArrayOutputStream a few lines
			// above.
			String txml = ((ByteArrayOutputStream)os).toString("UTF-8");
			txml = txml.replace("[[|NL|]]","\n");
			// The bytes are written as UTF-8, the same encoding the serializer used.
			fout.write(txml.getBytes("UTF-8"));
			fout.close();
		} catch (FileNotFoundException e) {
			// A write failure replaces m_exportMessage and is sent as a crash report. Validation
			// below still runs against whatever exists at fname.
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
		
		//ELEMENTO PARA PODER FAZER A VALIDAÇÃO-----------------------------------------------
		//1. Lookup a factory for the W3C XML Schema language
        SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        // The schema is loaded from the base folder under the PROGRAM_PATH preference, so a wrong
        // preference or a missing schema file ends in one of the catch blocks below instead of a
        // validated result.
        String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH","");
        try {
	        //2. Compile the schema.
	        //Here the schema is loaded from a java.io.File, but you could use
	        //a java.net.URL or a javax.xml.transform.Source instead.
        	String filename = "/base/schemaSCE_Services_v7.5.xsd";
	        Schema schema = factory.newSchema(new File(base_dir+filename));
	
	        //3. Get a validator from the schema.
	        Validator validator = schema.newValidator();
	
	        //4. Parse the document you want to check.
	        StreamSource source = new StreamSource(file);
	
	        //5. Check the document
	        validator.validate(source);
	        // Reaching this line means the written file validated. The success text and the
	        // post-import instructions are appended to any message set earlier, such as one from a
	        // failed serialization, rather than replacing it.
	        String mess = "A exportação para xml foi efectuada sem erros.";
	        m_exportMessage = m_exportMessage + mess;
	        mess = "\n\nApós importação dos dados para o portal da Adene deverá aceder ao separador \"Outros sistemas técnicos\" e confirmar os dados da iluminação, em particular se o sistema cumpre os requisistos da Portaria 349-D/2013 (para edifícios novos e grandes intervenções), a existência de sistemas de controle de iluminação e a função da iluminação exterior caso exista.";
	        m_exportMessage = m_exportMessage + mess;
	        mess = "\n\nNo separador relativo à ventilação deverá especificar o \"Método de determinação de caudal\" de referênciacomo Analítico, pois o portal possui um erro ao importar o valor";
	        m_exportMessage = m_exportMessage + mess;
	        mess = "\n\nCaso existam Bombas de Calor Aerotérmicas ou Geotérmicas deverá aceder no portal da Adene ao separador \"Balanço Energético\" e especificar como forma de energia Aerotermina(Bombas de Calor) ou Geotermia(Bombas de Calor) o valor correspondente ao Eren do equipamento. O custo por kWh deverá ser 0 para estas formas de energia.";
	        m_exportMessage = m_exportMessage + mess;
	        // m_hasErrors is cleared only on this successful path.
	        m_hasErrors = false;
		} catch (SAXException e){
			// On a schema violation m_hasErrors is set, the validator's message replaces
			// m_exportMessage, and the exception is also reported through sendCrashError.
			m_hasErrors = true;
			String errMess = e.getMessage();
			boolean errorHandled = false;
			if (errMess.startsWith("cvc-maxLength-valid:")){
				String descname = "";
				int sitem = errMess.lastIndexOf("#");
				if (sitem!=-1){
					String itemname = errMess.substring(sitem, errMess.length()-2);
				}
			}
			if (!errorHandled){
				String mess = "A exportação de xml foi efectuada com a seguinte mensagem de erro \n\n"+e.getMessage();
				m_exportMessage = mess;
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			}
		} catch (IOException e) {
			// An unreadable schema or output file ends here. The message is replaced, but
			// m_hasErrors keeps whatever value it had before.
			String mess = "Erro ao exportar o xml - erro: \n\n"+e.getMessage();
			m_exportMessage = mess;
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
		}
		
		//Devolve as descrições para o local normal
		Globals.coreWorker.m_useFastDescriptions = false;
	}
	

	
	/**
	 * Cria o node relativo à ventilação
	 * @param root
	 */
	private void createVentilationNode(Element root){
		// Builds the ventilation section. Without Ven15242 data only type 1 and the description
		// are written. Otherwise the flows, the pollutant removal efficiency and the compliance
		// flags follow.
		Element elm = new Element("CertificadoEnergetico_Ventilacao_Servicoss");
		Element elm2 = new Element("CertificadoEnergetico_Ventilacao_Servicos");
		
		Ventilation ventilation = m_unit.getVentilation();
		
		// Without Ven15242 data the detailed branch is skipped entirely, including
		// SujeitoIntervencao and CumpreRequisitos.
		if (ventilation.getVen15242()==null){
			addSubElementWID(elm2,"TipoVentilacao",1);
			addSubElement(elm2, "Descricao",Globals.coreWorker.getDescription(ventilation, false));
		}else{			
			int val = 1;//ByNaturalInf
			if (ventilation.hasMechanicalVentilation())
				val = 2;//ByMecanism
			
			addSubElementWID(elm2,"TipoVentilacao",val);
			addSubElement(elm2, "Descricao",Globals.coreWorker.getDescription(ventilation, false));
			Element elm3 = new Element("VentilacaoServicos_Ventilacao_Servicos_Tipologias");
			Element elm4 = new Element("VentilacaoServicos_Ventilacao_Servicos_Tipologia");
			
			// Falls back to usage code 1 when the unit has no usage type.
			int fusage = 1;
			if (m_unit.getUnitUsageType()!=null)
				fusage = m_unit.getUnitUsageType().toAdene();
			addSubElementWID(elm4,"Tipologia",fusage);
			//é sempre analítico
			addSubElementWID(elm4, "SolucaoMetodoDeterminacao",2);
			
			// The pollutant removal efficiency is the volume-weighted mean of each space's
			// ventilation efficiency. It stays 1 when there is no volume or the weighted sum is
			// zero. For example, 100 m³ at 0.8 plus 50 m³ at 1.0 gives 130/150 ≈ 0.867, which is
			// then passed to DMath.roundf with one digit.
			double value = 1;
			double totalVolume = 0;
			double totalValue = 0;
			UnitSize fsize = m_unit.getUnitSize();
			for (AreaElement aelm : fsize.getAreaElements()) {
				double eff = aelm.getVentilationComponent().ventilationType.toEff();				
				double volume = aelm.getVolume(false);
				totalVolume += volume;
				totalValue += volume * eff;
			}
			if (totalVolume > 0.0)
				if (totalValue > 0.0)
					value = totalValue / totalVolume;
			
			addSubElement(elm4, "RemocaoPoluentes",DMath.roundf(value, 1));
			addSubElement(elm4, "CaudalArNovo",DMath.roundf(ventilation.getVen15242().getFlow(), 2));
			// The extraction flow's sign is inverted before export.
			addSubElement(elm4, "CaudalExtracao",DMath.roundf(-ventilation.getVen15242().getExtractionFlow(), 2));
			// The minimum fresh-air flow comes from the unit's RECS data. It is also the threshold
			// used for CumpreRequisitos below.
			addSubElement(elm4, "CaudalMinimoArNovo",DMath.roundf(m_unit.getRecsData().getVentilationVerificationFlow(), 2));
			
			addSubElementWID(elm4, "RequisitoMetodoDeterminacao", 1);
			
			//adiciona a lista de componentes de ventilação
			elm3.appendChild(elm4);
			
			elm2.appendChild(elm3);
			
			//os edifícios existentes não são considerados sujeitos a intervenção
			boolean changed = true;
			// Only EXISTENT processes are marked as not under intervention. Every other process
			// type writes true.
			if (m_unit.getProject().getProcessType() == ProcessTypeEn.EXISTENT)
				changed = false;
			addSubElement(elm2, "SujeitoIntervencao",changed);
			
			// Compliance holds when the fresh-air flow is at least the verification flow. For
			// example, 500 against 600 writes false and, for an existing building, also adds the
			// fixed justification text.
			boolean fulfill = true;
			if (ventilation.getVen15242().getFlow() < m_unit.getRecsData().getVentilationVerificationFlow())
				fulfill = false;
			addSubElement(elm2, "CumpreRequisitos",fulfill);
			//acrescenta uma razão para edifícios existentes que não cumpram os requisitos
			if (!fulfill){
				if (m_unit.getProject().getProcessType() == ProcessTypeEn.EXISTENT)
					addSubElement(elm2, "MotivoCumpreRequisitos","Trata-se de um edifício existente sem qualquer intervenção");
			}					
		}
		elm.appendChild(elm2);
		
		root.appendChild(elm);
	}

	/**
	 * Cria o node relativo aos Outros sistemas técnicos
	 * @param root
	 */
	private void createOutrosSistemasTecnicosNode(Element root){
		// This section covers lighting only. It is marked present when interior plus exterior
		// consumption is positive, and each part with positive consumption adds its own system
		// entry.
		Element elm = new Element("OutroSistemaTecnico");
		
		BaseCalculations results = calculator.getRecsResults();
		
		double consTotalInt = results.getTotalInternalIllumConsumption();
		double consTotalExt = results.getTotalExternalIllumConsumption();
		
		boolean existsSistems = false;
		// Both totals come from the calculator, so a building with fixtures but zero calculated
		// consumption exports PossuiSistema false and no entries.
		if (consTotalExt + consTotalInt>0.0)
			existsSistems = true;
		
		addSubElement(elm, "PossuiSistema",existsSistems);
		
		if (existsSistems){
			//Se possuir sistemas preenche o elemento seguinte
			Element osistems = new Element("OutroSistemaTecnico_OutroSistemaTecnico_Sistemas");
		
			UnitSize fsize = m_unit.getUnitSize();
			// Interior lighting uses system type 1. Spaces with detailed illumination add one
			// entry per component, carrying the single-lamp power and the quantity. Any other
			// space adds one entry of quantity 1 carrying the space's absorbed power.
			if (consTotalInt>0.0){
				//iluminação interior
				Element ilmtems = new Element("OutroSistemaTecnico_OutroSistemaTecnico_Sistema");
				addSubElementWID(ilmtems, "TipoSistema", 1);
				
				Element ilm = new Element("Sistema_OutroSistemaTecnico_Sistema_Iluminacaos");
				Element ilm2 = new Element("Sistema_OutroSistemaTecnico_Sistema_Iluminacao");
				int fusage = 1;
				if (m_unit.getUnitUsageType()!=null)
					fusage = m_unit.getUnitUsageType().toAdene();
				addSubElementWID(ilm2, "Tipologia",fusage);
				
				Element ilm3 = new Element("SistemaIluminacao_OutroSistemaTecnico_Iluminacaos");
				for (AreaElement aelm : fsize.getAreaElements()) {
					if (aelm.detailedIlumination()){
						for (IluminationComponent icomp : aelm.getIluminationElements()) {
							Element ilm4 = new Element("SistemaIluminacao_OutroSistemaTecnico_Iluminacao");
							addSubElementWID(ilm4, "Lampada",icomp.m_bulbType.toAdene());
							double power = icomp.getSingleIluminationPower();
							addSubElement(ilm4, "Potencia", DMath.roundf(power, 1));
							addSubElement(ilm4, "Quantidade", icomp.quantity);
							ilm3.appendChild(ilm4);
						}
					}else{
						
						Element ilm4 = new Element("SistemaIluminacao_OutroSistemaTecnico_Iluminacao");
						addSubElementWID(ilm4, "Lampada",aelm.bulbType().toAdene());
						double power = aelm.getAbsorbedPower(true);
						addSubElement(ilm4, "Potencia", DMath.roundf(power, 1));
						addSubElement(ilm4, "Quantidade", 1);
						ilm3.appendChild(ilm4);
					}
				}
				
				ilm2.appendChild(ilm3);
				ilm.appendChild(ilm2);
				ilmtems.appendChild(ilm);
				
				// ConsumoTotal is the calculator's interior total, not a sum of the lamp entries
				// above.
				addSubElement(ilmtems, "ConsumoTotal",DMath.roundf(consTotalInt, 4));
				//os edifícios existentes não são considerados sujeitos a intervenção
				boolean changed = true;
				if (m_project.getProcessType() == ProcessTypeEn.EXISTENT)
					changed = false;
				addSubElement(ilmtems, "SujeitoIntervencao",changed);
				// CumpreRequisitos is always written as true for interior lighting.
				addSubElement(ilmtems, "CumpreRequisitos",true);
				String desc = "";
				if (fsize.internalIlluminationDescription()!=null)
					desc = fsize.internalIlluminationDescription();
				addSubElement(ilmtems, "Descricao",desc);
				osistems.appendChild(ilmtems);
			}
			
			// Exterior lighting uses system type 2 and a single lamp entry whose power is the
			// external lighting value from RecsData. Unlike the interior entry, it writes no
			// intervention or compliance flags.
			if (consTotalExt>0.0){
				//iluminação exterior
				Element ilmtems = new Element("OutroSistemaTecnico_OutroSistemaTecnico_Sistema");
				addSubElementWID(ilmtems, "TipoSistema", 2);
				
				Element ilm = new Element("Sistema_OutroSistemaTecnico_Sistema_Iluminacaos");
				Element ilm2 = new Element("Sistema_OutroSistemaTecnico_Sistema_Iluminacao");
				addSubElementWID(ilm2, "TipologiaExterior",2);
								
				Element ilm3 = new Element("SistemaIluminacao_OutroSistemaTecnico_Iluminacaos");
				
				//cria uma única lâmpada com a potência da iluminação exterior
				Element ilm4 = new Element("SistemaIluminacao_OutroSistemaTecnico_Iluminacao");
				addSubElementWID(ilm4, "Lampada", 1);
				addSubElement(ilm4, "Potencia", DMath.roundf(recsData.mExternalLighting, 1));
				addSubElement(ilm4, "Quantidade", 1);
				ilm3.appendChild(ilm4);
				ilm2.appendChild(ilm3);
				ilm.appendChild(ilm2);
				ilmtems.appendChild(ilm);
				
				addSubElement(ilmtems, "ConsumoTotal",DMath.roundf(consTotalExt, 4));
				String desc = "";
				if (fsize.externalIlluminationDescription()!=null)
					desc = fsize.externalIlluminationDescription();
				addSubElement(ilmtems, "Descricao",desc);
				
				osistems.appendChild(ilmtems);
			}
			elm.appendChild(osistems);
		}
				
		root.appendChild(elm);
	}

	/**
	 * Cria o node relativo à identificação do edificio
	 */
	private void createBuildingIdentification(Element root) {
		//Edificação Fracção
		Element elm = new Element("EdificioFraccao");
		// The building and fraction identification is filled into its own container before the
		// optional visit block is added to root.
		createEdificioFraccaoNode(elm);
		root.appendChild(elm);
		
		//Dados Visita
		if (m_project.getRehContextType() == REHContextTypeEn.CERT){
			// The visit block is written only in the CERT context. IDDPCE is skipped when the
			// unit's id is empty.
			Element elm2 = new Element("Visita");
			if (!m_unit.mDpceID.isEmpty())
				addSubElement(elm2, "IDDPCE", m_unit.mDpceID);
			String visitDate,startHour,endHour;
			// Visit date and hours come from the project when its survey date and hour are shared,
			// and from the unit otherwise. A variable that is not set yields null, and its element
			// is then skipped.
			if (m_project.getSurveyDateAndHourEqual()){
				visitDate = m_project.getStringVar("dataVisita",null);
				startHour = m_project.getStringVar("horaInicioVisita",null);
				endHour = m_project.getStringVar("horaFimVisita",null);
			}else{
				visitDate = m_unit.getStringVar("dataVisita",null);
				startHour = m_unit.getStringVar("horaInicioVisita",null);
				endHour = m_unit.getStringVar("horaFimVisita",null);
			}
			if (visitDate!=null){
				// A date stored as day/month/year is rebuilt as year-month-day. Any other number
				// of slash-separated fields writes no DataVisita.
				String[] dateFields = visitDate.split("/");
				if (dateFields.length==3)
					addSubElement(elm2, "DataVisita", dateFields[2]+"-"+dateFields[1]+"-"+dateFields[0]);
			}
			// Hours are normalized to HH:MM. Dots and commas become colons, a bare hour gets
			// ":00", a trailing colon gets "00", and single digits are zero-padded. For example,
			// "9.5" becomes 09:05 and "14" becomes 14:00.
			if (startHour!=null){
				startHour = startHour.replace(".", ":");
				startHour = startHour.replace(",", ":");
				if (startHour.indexOf(":")==-1)
					startHour += ":00";
				if (startHour.endsWith(":"))
					startHour += "00";
				String[] hm = startHour.split(":");
				if (hm[0].length()<2)
					hm[0] = "0"+hm[0];
				if (hm[1].length()<2)
					hm[1] = "0"+hm[1];
				addSubElement(elm2, "HoraInicio",hm[0]+":"+hm[1]);
			}
			// The end hour goes through the same normalization as the start hour.
			if (endHour!=null){
				endHour = endHour.replace(".", ":");
				endHour = endHour.replace(",", ":");
				if (endHour.indexOf(":")==-1)
					endHour += ":00";
				if (endHour.endsWith(":"))
					endHour += "00";
				String[] hm = endHour.split(":");
				if (hm[0].length()<2)
					hm[0] = "0"+hm[0];
				if (hm[1].length()<2)
					hm[1] = "0"+hm[1];
				addSubElement(elm2, "HoraFim",hm[0]+":"+hm[1]);
			}
			addSubElement(elm2, "Acompanhada", m_unit.getBoolVar("PQ_WAS_ACCOMPAINED",false));
			// The visit declaration is embedded with file type 15 when its path is set.
			// addFileToNode leaves it out if the file cannot be read or has 10 bytes or fewer.
			String fname = m_unit.getPathVar("PQ_VISIT_DECLARATION", "");
			if (!fname.isEmpty())
				addFileToNode(elm2, "DeclaracaoVisita", 15, fname);
			root.appendChild(elm2);
		}	
		
		//Outros dados de identificação da fração
		if (!m_unit.getStringVar("ADENE_PREVIOUS_CERTIFICATE").trim().isEmpty())
			addSubElement(root, "CertificadoAnterior", m_unit.getStringVar("ADENE_PREVIOUS_CERTIFICATE").trim());
		
		//Dados gerais derivados do projecto
		addSubElementWID(root, "MotivacaoEmissao", m_project.getCertificateMotive().toAdene());
	}
	
	/**
	 * Preenche os dados do node relativo à Edificação/Fraccão
	 * @param parent
	 */
	private void createEdificioFraccaoNode(Element parent){
		// Writes the building and fraction identification fields. Most coded values come from the
		// model enums' toAdene() or toAdeneValue() methods.
		addSubElementWID(parent, "SituacaoEdificio", m_unit.buildingSituation().toAdeneValue());
		
		//gera o campo que representa o tipo de imovel
		addSubElementWID(parent,"TipoImovel", m_project.getBuildingFractionsType().toAdene());
		//guarda o tipo de proprietário da fração
		OwnerTypeEn otype = OwnerTypeEn.fromValue(m_unit.getIntVar("ADENE_OWNER_TYPE", 1));
		// The owner type is read from the ADENE_OWNER_TYPE unit variable and defaults to 1 when
		// unset.
		addSubElementWID(parent, "TipoFraccao", otype.toAdene());
		//Ocupado ou não por entidade pública
		if (m_unit.mUnitOccupiedByPublicEntity)
			addSubElement(parent, "OcupadoEntidadePublica", 1);
		else
			addSubElement(parent, "OcupadoEntidadePublica", 0);
		
		// The name is trimmed for export, but the untrimmed length decides whether it is written,
		// so a name of only spaces produces an empty NomeProprietario.
		People owner = m_project.getOwner();
		if (owner!=null){
			if (owner.getName().length()>0)
				addSubElement(parent, "NomeProprietario",owner.getName().trim());
		}
		//Nome do empreendimento
		if (!m_project.getBusinessVenture().trim().isEmpty())
			addSubElement(parent, "NomeEmpreendimento", m_project.getBusinessVenture().trim());
		//Designação comercial da fração
		if (!m_unit.commercialDesignation().isEmpty())
			addSubElement(parent, "DesignacaoComercialFraccao", m_unit.commercialDesignation().trim());
		//Certifica totalidade do edifício
		if (m_unit.certificateAllBuildingDefined())
			addSubElement(parent, "CertificaTotalidadeEdificio", m_unit.certificateAllBuilding());

		// The unit photo is embedded as Base64 only when its path names an existing regular file.
		// A read error is swallowed, which leaves Fotografia out.
		if (m_unit.getImagePath()!=null){
			File photo = new File(m_unit.getImagePath());
			if (photo.exists() && photo.isFile()){
				Element photoNode = new Element("Fotografia");
			    try { 
			       // The whole file is read into memory in 1000-byte chunks before encoding.
			       byte[] buffer = new byte[1000];
			       FileInputStream inputStream = new FileInputStream(photo); 
			       ByteArrayOutputStream stream = new ByteArrayOutputStream();
			       int read;
			       while ((read = inputStream.read(buffer)) != -1) { 
			         stream.write(buffer, 0, read);
			       }
			       inputStream.close(); 
			       //converte para base64 byte[]
			       String photodata = Base64.encodeBase64String(stream.toByteArray());
			       addSubElement(photoNode, "Ficheiro", photodata);
			       parent.appendChild(photoNode);
			    } catch (IOException e) { 
			    } 
			}
		}
		
		//Inscrição da fracção na conservatória
		boolean missingInsc = m_project.isConservatoriaInscriptionMissing();
		addSubElement(parent, "ConservatoriaOmissa",missingInsc);
		addSubElement(parent, "NumConservatoria", m_project.getConservatoriaNumber());
		// A registry number above zero means the registry is not unique. Zero or a negative number
		// writes ConservatoriaUnica true.
		if (m_project.getConservatoriaNumber()>0)
			addSubElement(parent, "ConservatoriaUnica", false);
		else
			addSubElement(parent, "ConservatoriaUnica", true);
		addSubElement(parent, "Conservatoria", m_project.getConservatoriaName());
		addSubElement(parent, "NumRegConservatoria", m_project.getConservatoriaInsc());
		addSubElement(parent,"CodigoFreguesia",m_project.getFreguesia().getNumber());
		addSubElement(parent, "NumRegPredial", m_project.getMatrizNumber());
		// NumFraccao carries the unit name only when the unit is a fraction of a building.
		if (m_unit.isUnit())
			addSubElement(parent, "NumFraccao", m_unit.getName());
		// Both not-applicable flags are always written as true.
		addSubElement(parent, "NumProcessoInternoNaplicavel",true);
		addSubElement(parent, "AlvaraNaoAplicavel",true);
	}
	
	/**
	 * Cria o node relativo ao proprietário/promotor
	 * @param parent
	 */
	private void createCertificado_ProprietarioPromotorNode(Element parent){
		// Writes the project's single owner when its name is not blank. The address block is added
		// only when a street is set.
		People owner = m_project.getOwner();
		if (owner!=null){
			//existe apenas um proprietário na definição do projecto
			if (!owner.getName().trim().isEmpty()){
				Element elm = new Element("Certificado_ProprietarioPromotors");
				Element elmProp = new Element("Certificado_ProprietarioPromotor");
				addSubElement(elmProp, "Nome", owner.getName());
				addSubElement(elmProp,"Estrangeiro", m_project.getBoolVar("ADENE_OWNER_FOREIGN",false));
				if (!owner.getAddress().trim().isEmpty()){
					Element melm = new Element("Morada");
					addSubElement(melm, "Rua", owner.getAddress());
					// Door and floor are always written, with their NA flag set to true when the
					// value is empty.
					String strDoor = owner.getDoor();
					addSubElement(melm, "NumeroPorta",strDoor);
					if (strDoor.isEmpty())
						addSubElement(melm, "NumeroPortaNA",true);
					else
						addSubElement(melm, "NumeroPortaNA",false);
					String strFloor = owner.getFloor();
					addSubElement(melm, "Andar", strFloor);
					if (strFloor.isEmpty())
						addSubElement(melm, "AndarNA",true);
					else
						addSubElement(melm, "AndarNA",false);
					Element melmcp = new Element("CodigoPostal");
					addSubElement(melmcp, "CodPostal4", owner.getMajorpcode());
					addSubElement(melmcp, "CodPostal3", owner.getMinorpcode());
					melm.appendChild(melmcp);
					elmProp.appendChild(melm);
				}
				
				// A blank phone is exported as "0".
				String phone = "0";
				if (!owner.getPhone().trim().isEmpty())
					phone = owner.getPhone();
				addSubElement(elmProp, "Contacto",phone);
				// Email and its unavailability flag are exclusive. A blank email writes only
				// EmailNaoDispoe set to true.
				if (!owner.getEmail().trim().isEmpty()){
					addSubElement(elmProp, "Email", owner.getEmail());
					addSubElement(elmProp, "EmailNaoDispoe", false);
				}else{
					addSubElement(elmProp, "EmailNaoDispoe", true);
				}
				addSubElement(elmProp, "NIF", owner.getNif());
				
				elm.appendChild(elmProp);
				parent.appendChild(elm);
			}
		}
	}
	
	/**
	 * Node relativo aos técnicos responsáveis - não preenche nenhum dado
	 */
	private void createCertificado_TecnicoResponsavelsNode(Element parent){ 
	}

	/**
	 * Preenche o nó relativo ao técnico responsável
	 * @param parent
	 * @param tresp
	 * @param type
	 */
	private void createCertificado_TecnicoResponsavelItem(Element parent,People tresp,int type){
		// Builds one responsible-technician entry: the name, professional order code and member
		// number go inside TecnicoResponsavel, followed by the role code passed as type.
		Element elmTec = new Element("Certificado_TecnicoResponsavel");
		Element elmTecDet = new Element("TecnicoResponsavel");
		
		addSubElement(elmTecDet, "Nome", tresp.getName().trim());		
		//actualiza a ordem e nº profissional
		addSubElementWID(elmTecDet,"TipoOrdemAssociacao",tresp.getProfOrder().toAdene());
		addSubElement(elmTecDet, "NumeroMembro",tresp.getProfessionalNumber());	
				
		elmTec.appendChild(elmTecDet);
		addSubElementWID(elmTec, "Tipo",type);
		// The company is optional and skipped when blank after trimming.
		if (!tresp.getCompany().trim().isEmpty())
			addSubElement(elmTec, "Empresa",tresp.getCompany().trim());
		
		//insere o técnico responsavel dentro do node adequado
		parent.appendChild(elmTec);
		
	}
	
	/**
	 * Adiciona os dados da caraterização do imóvel
	 */
	private void createFractionData(Element root) {
		// Collects the building characterization: construction period, usage type, floors, vehicle
		// charging, one entry per usage bucket, and the climate data.
		Element elm = new Element("CaractEdifFraccaoServicos");
		
		// The construction year is written for existing buildings, major renovations and the CERT
		// context. Values above 11 are treated as literal years. Values of 11 or less go through
		// ConstructionYearEn as period codes, and PeriodoConstrucao is skipped when no enum value
		// matches.
		if (m_project.getProcessType()==ProcessTypeEn.EXISTENT
				|| m_project.getProcessType()==ProcessTypeEn.BIG_REMODELIG
				|| m_project.getRehContextType()==REHContextTypeEn.CERT){
			if (m_project.getConstYear(false)>11){
				addSubElement(elm, "AnoConstrucaoConhecido",true);
				addSubElement(elm, "AnoConstrucao",m_project.getConstYear(false));
			}else{
				addSubElement(elm, "AnoConstrucaoConhecido",false);
				ConstructionYearEn cyear = ConstructionYearEn.fromValue(m_project.getConstYear(false));
				if (cyear!=null)
					addSubElementWID(elm, "PeriodoConstrucao",cyear.toAdene());
			}
		}
		
		Element ptu = new Element("ParamTipoUtilizacao");
		addSubElementWID(ptu, "CaractEdifFraccaoTipoUtilizacao", m_project.getBuildingUsageType().toAdene());
		elm.appendChild(ptu);

		// A single-body layout is assumed: PossuiMaisQueUmCorpo is false and TotalCorpos is 1.
		addSubElement(elm, "PossuiMaisQueUmCorpo", false);
		addSubElement(elm, "TotalPisos", m_project.getNumberFloors());
		addSubElement(elm, "TotalCorpos", 1);
		

		//Verifica se o domicilio utiliza carregamento de veículos elétricos
		boolean electricChargerExists = false;
		// Any charger type other than NO both adds the PontoCarregamento code and sets
		// PossuiVeiculosEletricos to true.
		if (m_unit.mElectricCarChargerType != ElectricCarChargerTypeEn.NO)
			electricChargerExists = true;
		
		if (electricChargerExists)
			addSubElementWID(elm, "PontoCarregamento", m_unit.mElectricCarChargerType.toAdene());

		addSubElement(elm, "PossuiVeiculosEletricos", electricChargerExists);
		addSubElement(elm, "PossuiChuveiroEficiencia", m_unit.isHydricCertification());		

		Element selm = new Element("CaractEdifFraccaoServicos_CaractEdifFraccaoServicos_Edificios");
		Element selm1 = new Element("CaractEdifFraccaoServicos_CaractEdifFraccaoServicos_Edificio");
		Element selm2 = new Element("CaractEdifFraccaoServicos_CaractEdifFraccaoServicos_Edificio_Tipologias");
		
		// Adds one Tipologia element per usage bucket, so createTipologiaServicosList must already
		// have run.
		createCertificadoEnergetico_TipologiaServicosNode(selm2);
		
		selm1.appendChild(selm2);
		selm.appendChild(selm1);
		elm.appendChild(selm);
		
		//Tipologia predominante
		addSubElementWID(elm, "TipologiaPredominante", m_unit.getUnitUsageType().toAdene());
		//Descrição
		addSubElement(elm, "Descricao",Globals.coreWorker.getDescription(m_unit, false));
		
		//dados da localização
		addSubElement(elm, "Altitude", m_project.getConstAltitude());
		addSubElement(elm, "GrausDia",DMath.roundf(ProjectData.getGrDia(m_project), 2));
		// The summer temperature is capped at 25.9 before rounding. For example, 27.3 is written
		// as 25.9.
		double tsum = ProjectData.getTextv(m_project);
		if (tsum>25.9)//limita ao valor máximo permitido pelo Adene
			tsum = 25.9;
		addSubElement(elm, "TemperaturaVerao", DMath.roundf(tsum, 2));
		addSubElement(elm, "TemperaturaInverno", DMath.roundf(ProjectData.getTexti(m_project), 2));
		// Winter zone strings I2 and I3 map to 2 and 3. Any other string, including I1, writes 1.
		int wzt = 1;//I1
		if (m_project.getWinterZone().equals("I2"))
			wzt = 2;
		else if (m_project.getWinterZone().equals("I3"))
			wzt = 3;
		addSubElementWID(elm, "ZonaInverno", wzt);
		// Summer zones V2 and V3 map to 10 and 11. Any other string writes 9.
		int szt = 9;//V1
		if (m_project.getSummerZone().equals("V2"))
			szt = 10;
		else if (m_project.getSummerZone().equals("V3"))
			szt = 11;
		addSubElementWID(elm, "ZonaVerao", szt);
		
		root.appendChild(elm);
	}
	
	/**
	 * Cria a tipologia de serviços
	 * @param root
	 */
	private void createCertificadoEnergetico_TipologiaServicosNode(Element root){
		// AreaTotal carries only the principal area and AreaNaoUtil the complementary area. The
		// ceiling is the value fixed when the bucket was created.
		for (TipologiaServicos tipologia : tipologiaServicos) {
			Element selm3 = new Element("CaractEdifFraccaoServicos_CaractEdifFraccaoServicos_Edificio_Tipologia");
			Element selm4 = new Element("ParamTipologia");
			addSubElementWID(selm4, "TipoAtividade",tipologia.type.toActivityType());
			addSubElementWID(selm4, "TipologiaServicos", tipologia.type.toAdene());
			selm3.appendChild(selm4);
			addSubElement(selm3, "AreaTotal", DMath.roundf(tipologia.principalArea, 2));
			addSubElement(selm3, "PeDireito", DMath.roundf(tipologia.ceiling, 2));
			addSubElement(selm3, "AreaNaoUtil", DMath.roundf(tipologia.complementarArea, 2));
			root.appendChild(selm3);
		}
	}
	
	/**
	 * Cria o nó das Envolventes
	 * @param aRoot
	 */
	private void createCertificadoEnergetico_EnvolventesNode(Element aRoot){
		// Each group returned by getSurroundingTypes becomes one envelope entry described by the
		// group's first element, with areas summed over the group. Linear thermal bridges are
		// appended afterwards as separate entries with envelope type 12.
		Element elm = new Element("CertificadoEnergetico_Envolventes");
		List<List<Surrounding>> surrTypeLst = m_unit.getSurroundingTypes();
		// This project flag is read once and used below to place blind boxes that have no
		// non-heated place at location 2.
		boolean blindBoxDefaultsInternal = m_project.getBoolVar("BLIND_BOX_IS_WITH_ENU", false);
		
		for (List<Surrounding> surrType : surrTypeLst) {
			Element envElm = new Element("CertificadoEnergetico_Envolvente");
			Surrounding surr = surrType.get(0);
			double totalArea = 0;
			
			//Determina o tipo de envolvente
			int ptenv = 8;
			// The envelope type starts at 8 and becomes 9 or 10 for upper or lower horizontal
			// elements. Blind boxes, beams and columns then override it to 11, and doors to 13,
			// because later checks win.
			if (surr.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
				ptenv = 9;
			else if (surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
				ptenv = 10;
			if (surr.getType() == SurroundingTypeEn.BLIND_BOX || 
					surr.getType() == SurroundingTypeEn.BEAM ||
					surr.getType() == SurroundingTypeEn.COLUMN)
				ptenv = 11;
			if (surr.getType() == SurroundingTypeEn.DOOR)//as portas são sempre opacas -nº13
				ptenv = 13;
			
			//Determina o tipo de solução
			int stype = surr.getSolution().getSoltype().toAdene();
		
			// Solution type T100 is exported with T34's code. Beam, column and blind box then
			// force their own codes, whatever solution is stored.
			if (stype == SurroundingSolutionTypeEn.T100.toAdene())
				stype = SurroundingSolutionTypeEn.T34.toAdene();
			
			//Tipo de solução próprio para vigas, pilares e caixas de estore
			if (surr.getType()==SurroundingTypeEn.BEAM )
				stype = SurroundingSolutionTypeEn.T35.toAdene();
			else if (surr.getType()==SurroundingTypeEn.COLUMN )
				stype = SurroundingSolutionTypeEn.T34.toAdene();			
			else if (surr.getType()==SurroundingTypeEn.BLIND_BOX )
				stype = SurroundingSolutionTypeEn.T36.toAdene();
			
			//Correcções do tipo de solução para envolventes interiores
			if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL){
				// Internal elements shift T8, T9 and T10 to T11, T12 and T13.
				if (stype==SurroundingSolutionTypeEn.T8.toAdene())
					stype = SurroundingSolutionTypeEn.T11.toAdene();
				else if (stype==SurroundingSolutionTypeEn.T9.toAdene())
					stype = SurroundingSolutionTypeEn.T12.toAdene();
				else if (stype==SurroundingSolutionTypeEn.T10.toAdene())
					stype = SurroundingSolutionTypeEn.T13.toAdene();
			}
			
			// Buried elements remap raw codes: 8 and 11 become 14, while 9, 10, 12 and 13 become
			// 15. Any other code passes through unchanged.
			if (surr.getPosition() == SurroundingPlacePosEn.BURIED){
				switch (stype) {
				case 8:
				case 11:
					stype = 14;
					break;	
				case 9:
				case 10:
				case 12:
				case 13:
					stype = 15;
					break;
				}
			}
			
			Element ptenvElm = new Element("ParamTipoEnvolvente");
			addSubElementWID(ptenvElm, "TipoEnvolvente", ptenv);
			addSubElementWID(ptenvElm, "TipoSolucao", stype);
			envElm.appendChild(ptenvElm);
						
			//Localização
			int local = 1;
			
			// Location defaults to 1. An internal element next to a non-heated place gets 2 when
			// that place's btr exceeds 0.7, and 3 otherwise. For example, btr 0.8 gives 2 and btr
			// exactly 0.7 gives 3. An internal element without a place stays at 1.
			if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL){
				NHPlace nhplace = surr.getNotHeatedPlace();
				if (nhplace!=null){
					if (nhplace.getBtr() > 0.7)
						local = 2;
					else
						local = 3;
				}
			}
			
			// Buried vertical elements use 4. Buried lower horizontal elements use 5, or 4 when
			// their soil data marks a cave pavement.
			if (surr.getPosition() == SurroundingPlacePosEn.BURIED){
				if (surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL)
					local = 4;
				else if (surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL){
					local = 5;
					ISO13370Object iso = surr.getWithSoilData();
					if (iso!=null){
						if (iso.isCavePavement())
							local = 4;
					}
				}
			}
			
			//Verifica se é uma caixa de estore interior
			boolean isInternalBlindBox = false;
			// With the project flag set, a blind box that has no non-heated place is moved to
			// location 2, overriding any result computed above.
			if (surr.getType()==SurroundingTypeEn.BLIND_BOX)
				if (blindBoxDefaultsInternal && surr.getNotHeatedPlace()==null){
					isInternalBlindBox = true;
					local = 2;
				}
			
			addSubElementWID(envElm, "Localizacao", local);

			//Indica se incorpora as perdas na envolvente
			if (surr.isAggravateUForATB())
				addSubElement(envElm,"IncorporaPerdas",true);
			else
				addSubElement(envElm,"IncorporaPerdas",false);
			
			// The solution id and the generated description both come from the group's first
			// element.
			addSubElement(envElm, "IDSolucaoPQ", surr.getSolution().getId());
			addSubElement(envElm,"Descricao", Globals.coreWorker.getDescription(surr, false));

			// The total area adds the final area of every element in the group, looked up by name.
			for (Surrounding scalc : surrType) {
				totalArea += m_unit.getSurroundingFinalArea(scalc.getName());
			}

			addSubElement(envElm,"AreaTotal", DMath.roundf(totalArea, 2));
			
			//Profundidades
			Element prof = new Element("Envolvente_Envolvente_Profundidades");
			boolean existsProf = false;
			// For buried groups, elements that have soil data are binned by depth: non-cave
			// elements at depth 0, cave pavements at their mean pavement depth. For example, two
			// walls of 10 and 5 m² give a single entry at depth 0 with 15 m². Elements without
			// soil data are left out of the bins.
			if (surr.getPosition() == SurroundingPlacePosEn.BURIED)
			{			
				Map<Double,Double> depthLst = new HashMap<Double,Double>();
				//Descobre a area associada a cada profundidade
				for (Surrounding bs : surrType) {
					ISO13370Object iso = bs.getWithSoilData();
					if (iso!=null){
						existsProf = true;
						double dp = 0;
						if (iso.isCavePavement())//no caso de cave o piso tem uma profundidade média
							dp = iso.getPavementMedDepth();
						double barea = 0;
						if (depthLst.containsKey(dp))
							barea = depthLst.get(dp);
						barea += m_unit.getSurroundingFinalArea(bs.getName());
						totalArea += barea;
						depthLst.put(dp, barea);
					}
				}				
				
				//Cria os elementos com cada profundidade
				for (double key : depthLst.keySet()) {
					Element elmProf = new Element("Envolvente_Envolvente_Profundidade");
					// Depth 0 is written as the literal string "0" instead of going through the
					// double overload.
					if (key==0.0)
						addSubElement(elmProf, "ProfundidadeZ",0+"");
					else
						addSubElement(elmProf, "ProfundidadeZ",DMath.roundf(key, 2));
					double area = depthLst.get(key);
					addSubElement(elmProf, "Area",DMath.roundf(area, 2));
					
					addSubElement(elmProf, "CoefTransSolucao", surr.getCalculationU(true));
					
					// The reference U is capped at 5.88 for depth entries only. The
					// CoefTransReferencia written further down is not capped.
					double uref = RecsReferenceValues.getElementReferenceValue(surr);
					if (uref > 5.88)
						uref = 5.88;
					addSubElement(elmProf,"Referencia", DMath.roundf(uref,2));
					
					prof.appendChild(elmProf);
				}				
			}
			if (existsProf)
				envElm.appendChild(prof);
			
			// Non-buried entries carry CoefTransTerm: the solution U for non-door elements that
			// have a solution, and the calculation U otherwise, capped at 7.1 in both cases.
			if (surr.getPosition() != SurroundingPlacePosEn.BURIED)
			{
				double uval = 0;
				if (surr.getSolution()!=null && surr.getType()!=SurroundingTypeEn.DOOR)
					uval = surr.getSolution().getUValue(surr,true);
				else
					uval = surr.getCalculationU(true);
				if (uval > 7.1)//é o máximo admitido pelo portal
					uval = 7.1;
				addSubElement(envElm, "CoefTransTerm",uval);
			}
			
			// Reference U is written for every entry. CoefTransTermMax is written only when
			// DL118Limits returns a positive limit.
			double ref_u = RecsReferenceValues.getElementReferenceValue(surr);
			addSubElement(envElm, "CoefTransReferencia",DMath.roundf(ref_u,2));
			//Valor máximo da transmissão térmica da envolvente
			double max_u = DL118Limits.getSurroundingMaxU(m_unit,surr);
			if (max_u>0)
				addSubElement(envElm, "CoefTransTermMax",DMath.roundf(max_u, 2));			
			
			// SujeitoIntervencao appears only in major renovation processes, as the string "true"
			// or "false" depending on whether the element changed.
			if (m_project.getProcessType() == ProcessTypeEn.BIG_REMODELIG){
				if (surr.isSurrChanged())
					addSubElement(envElm, "SujeitoIntervencao", "true");
				else
					addSubElement(envElm, "SujeitoIntervencao", "false");
			}
			
			//Garante a ausência de pontes térmicas planas nos tipos de envolvente indicados
			if (surr.getType()==SurroundingTypeEn.BLIND_BOX ||
					surr.getType()==SurroundingTypeEn.BEAM ||
					surr.getType()==SurroundingTypeEn.COLUMN)
				addSubElement(envElm, "GaranteAusenciaPTP", false);
			
			elm.appendChild(envElm);
		}
		
		//Pontes térmicas lineares
		List<LinearThermalBridge> tbLst = m_unit.getTLBridgeLst();
		
		// Each linear thermal bridge becomes its own entry with envelope type 12 and a solution
		// code taken from its bridge type.
		for (LinearThermalBridge tb : tbLst) {
			Element envElm = new Element("CertificadoEnergetico_Envolvente");
			int ptenv = 12;
			
			int stype = tb.getType().toAdene();
			// For an existing building that uses the simplification, the bridge type's own code is
			// kept. Otherwise facade-to-floor and facade-to-roof bridges split by slab insulation
			// position: SUPERIOR gives 40 or 44, and any other position gives 39 or 43.
			if (m_project.isExistingBuilding() && m_project.isUseLtbSimplification()){
				//a solução é sempre genérica
			}else{
				//separa os tipos consoante a posição do isolamento da laje
				if (tb.getType() == TBridgeTypeEn.FACHADA_COM_PAV_SOBRE_LNA){
					if (tb.getSlabInsulationPos()==SlabInsulationPosEn.SUPERIOR)
						stype = 40;
					else
						stype = 39;
				}else if (tb.getType() == TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO){
					if (tb.getSlabInsulationPos()==SlabInsulationPosEn.SUPERIOR)
						stype = 44;
					else				
						stype = 43;
				}
			}
			
			// Lintel-sill bridges always become 46 when the insulation touches the window and 47
			// otherwise, regardless of the simplification.
			if (tb.getType() == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL){
				if (tb.isInsulationTouchesWindow())
					stype = 46;
				else
					stype = 47;
			}
			
			//Tipos sem correspondência no portal
			if (stype == 50)
				stype = 44;
			
			// After every other mapping, code 50 is folded into 44 and code 49 into 39.
			if (stype == 49)
				stype = 39;
				
			Element ptenvElm = new Element("ParamTipoEnvolvente");
			addSubElementWID(ptenvElm, "TipoEnvolvente", ptenv);//12-ponte linear
			addSubElementWID(ptenvElm,"TipoSolucao",stype);
			envElm.appendChild(ptenvElm);
			
			//Localização
			int local = 1;
			// Location follows the same btr rule as the opaque elements: above 0.7 gives 2,
			// otherwise 3, and 1 when there is no non-heated place.
			if (tb.getNotHPlace()!=null){
				if (tb.getNotHPlace().getBtr() > 0.7)
					local = 2;
				else
					local = 3;
			}
			addSubElementWID(envElm, "Localizacao", local);
			
			//Método de determinação
			addSubElementWID(envElm, "Metodo", tb.getMethodType().toAdene());
			
			//Comprimento
			addSubElement(envElm, "Comprimento",DMath.roundf(tb.gettBridgeLength(), 2));		
			
			//Psi
			addSubElement(envElm, "PsiSolucao",tb.getPsiValue(true));
			addSubElement(envElm, "PsiReferencia",tb.getPsiValue(true));
						
			elm.appendChild(envElm);
		}
		
		aRoot.appendChild(elm);
	}
	
	/**
	 * Exporta a lista de janelas
	 * @param root
	 * @param windowLst
	 */
	private void exportWindowData(Element root,List<List<Window>> windowLst){	
		// Each inner list is one group of windows that share a solution. The first window supplies
		// every solution-level value, and the loop at the end adds one Solucao entry per window.
		for (List<Window> glst : windowLst) {
			Window window = glst.get(0);
		
			Element winelm = new Element("CertificadoEnergetico_Envidracado");
			// The window type is 2 for double frames and 1 otherwise. It also decides whether a
			// second frame and glass are read below.
			int wt = 1;
			WindowSolution winsol = window.getSolution();
			if (winsol.getTypeOfFrame() == FrameNumberEn.DOUBLE)
				wt = 2;
			addSubElementWID(winelm, "TipoJanela",wt);
						
			// Type codes combine frame material id and glass type. M1 gives 1 to 3, M4 gives 4 to
			// 6, M2 gives 7 to 9 and M3 gives 10 to 12, for simple, double and any other glass in
			// that order. M5 gives 13, and brick glass overrides any of these to 14. An unknown
			// material keeps 1. For example, M2 with double glass writes 8.
			int type1 = 1;
			int type2 = 1;
			
			//Todas as combinações possíveis
			if (winsol.getFrameMaterial(0).getId().equals("M1")){
				if (winsol.getGlass(0).getGlassType() == GlassTypeEn.SIMPLE)
					type1 = 1;//simples 1
				else if (winsol.getGlass(0).getGlassType() == GlassTypeEn.DOUBLE)
					type1 = 2;//duplo 2
				else//tipo triplo
					type1 = 3;							
			}else if (winsol.getFrameMaterial(0).getId().equals("M2")){
				if (winsol.getGlass(0).getGlassType() == GlassTypeEn.SIMPLE)
					type1 = 7;//simples 1
				else if (winsol.getGlass(0).getGlassType() == GlassTypeEn.DOUBLE)
					type1 = 8;//duplo 2
				else//tipo triplo
					type1 = 9;					
			}else if (winsol.getFrameMaterial(0).getId().equals("M3")){
				if (winsol.getGlass(0).getGlassType() == GlassTypeEn.SIMPLE)
					type1 = 10;//simples 1
				else if (winsol.getGlass(0).getGlassType() == GlassTypeEn.DOUBLE)
					type1 = 11;//duplo 2
				else//tipo triplo
					type1 = 12;					
			}else if (winsol.getFrameMaterial(0).getId().equals("M4")){
				if (winsol.getGlass(0).getGlassType() == GlassTypeEn.SIMPLE)
					type1 = 4;//simples 1
				else if (winsol.getGlass(0).getGlassType() == GlassTypeEn.DOUBLE)
					type1 = 5;//duplo 2
				else//tipo triplo
					type1 = 6;
			}else if (winsol.getFrameMaterial(0).getId().equals("M5"))//metal corta térmica - 13
				type1 = 13;
			
			if (winsol.getGlass(0).getGlassType() == GlassTypeEn.BRICK)//BLOCO DE VIDRO - 14
				type1 = 14;
			
			// The second frame uses the same table at index 1 and is written as TipoDupla.
			if (wt == 2){
				if (winsol.getFrameMaterial(1).getId().equals("M1")){
					if (winsol.getGlass(1).getGlassType() == GlassTypeEn.SIMPLE)
						type2 = 1;//simples 1
					else if (winsol.getGlass(1).getGlassType() == GlassTypeEn.DOUBLE)
						type2 = 2;//duplo 2
					else//tipo triplo
						type2 = 3;							
				}else if (winsol.getFrameMaterial(1).getId().equals("M2")){
					if (winsol.getGlass(1).getGlassType() == GlassTypeEn.SIMPLE)
						type2 = 7;//simples 1
					else if (winsol.getGlass(1).getGlassType() == GlassTypeEn.DOUBLE)
						type2 = 8;//duplo 2
					else//tipo triplo
						type2 = 9;					
				}else if (winsol.getFrameMaterial(1).getId().equals("M3")){
					if (winsol.getGlass(1).getGlassType() == GlassTypeEn.SIMPLE)
						type2 = 10;//simples 1
					else if (winsol.getGlass(1).getGlassType() == GlassTypeEn.DOUBLE)
						type2 = 11;//duplo 2
					else//tipo triplo
						type2 = 12;					
				}else if (winsol.getFrameMaterial(1).getId().equals("M4")){
					if (winsol.getGlass(1).getGlassType() == GlassTypeEn.SIMPLE)
						type2 = 4;//simples 1
					else if (winsol.getGlass(1).getGlassType() == GlassTypeEn.DOUBLE)
						type2 = 5;//duplo 2
					else//tipo triplo
						type2 = 6;
				}else if (winsol.getFrameMaterial(1).getId().equals("M5"))//metal corta térmica - 13
					type2 = 13;
				if (winsol.getGlass(1).getGlassType() == GlassTypeEn.BRICK)//BLOCO DE VIDRO - 14
					type2 = 14;
			}
			
			addSubElementWID(winelm, "Tipo", type1);
			
			if (wt==2)//se for duplo
				addSubElementWID(winelm, "TipoDupla", type2);
	
			//localização apenas pode ser dois casos
			int ltype = 1;
			// Location is 2 only for internal windows that have a non-heated place. Every other
			// window writes 1.
			if (window.getPosition()==SurroundingPlacePosEn.INTERNAL)					
				if (window.getNotHeatedPlace()!=null)
					ltype = 2;
			
			addSubElementWID(winelm, "Localizacao",ltype);
			
			if (m_project.getProcessType()==ProcessTypeEn.BIG_REMODELIG){
				addSubElement(winelm, "SujeitoIntervencao",window.isWindowChanged());
			}			
			
			addSubElement(winelm,"IDSolucaoPQ",window.getSolution().getId());			
			addSubElement(winelm, "Descricao",Globals.coreWorker.getDescription(window, false));
			
			//Dados das protecções solares
			String protDesc = "";
			// The description prefix depends on how many shading devices there are. With none,
			// protDesc stays empty and the protection type falls to 1.
			if (window.getShadingLst().size()>1)
				protDesc = "Proteções solares (por ordem, da mais interior para a mais exterior): ";
			else if (window.getShadingLst().size()==1)
				protDesc = "Proteção solar ";
			
			String addDesc = "";
			boolean external = false;
			// The window's own color and mobility are applied to each shading object only while
			// its description is generated. The previous values are then put back, leaving the
			// shading object as it was before the export.
			for (Window.ShadingEl sel : window.getShadingLst()) {
				ColorEn shadCol = sel.mShading.getColorType();
				boolean isMobile = sel.mShading.isMobile();
				sel.mShading.setColorType(sel.mColor);
				sel.mShading.setMobile(sel.mIsMobile);
				if (sel.mShading.getProtectionPosition()==ProtectionPositionEn.EXTERIOR)
					external = true;
				if (!addDesc.isEmpty())
					addDesc += "; ";
				addDesc += Globals.coreWorker.getDescription(sel.mShading, false);
				sel.mShading.setColorType(shadCol);
				sel.mShading.setMobile(isMobile);
			}
			
			// TipoProtecao is 1 with no shading, 3 when any device is exterior, and 2 otherwise.
			// DescricaoProtecao is written only for 2 and 3.
			int tpid = 1;
			if (!protDesc.isEmpty()){
				if (external)
					tpid = 3;
				else
					tpid = 2;				
			}
			addSubElementWID(winelm, "TipoProtecao",tpid);
			if (tpid!=1)
				addSubElement(winelm, "DescricaoProtecao", protDesc+addDesc);
			
			// Uw is capped at 7.1 and gvi at 0.88. A gt of exactly 0 is written as 0.01, with no
			// rounding applied to gtVao.
			double uw = window.getUwdn(true);
			if (uw > 7.1)
				uw = 7.1;
			
			addSubElement(winelm, "CoefTransTerm", DMath.roundf(uw,2));			
			//referência de Uw definida em RecsReferenceValues
			double uref_win = RecsReferenceValues.getWindowReferenceValue(m_unit);
			addSubElement(winelm, "CoefTransmTermRef", DMath.roundf(uref_win,2));			
			double gtvi = window.getGvi();
			if (gtvi>0.88)
				gtvi=0.88;
			addSubElement(winelm, "gtviVidro", DMath.roundf(gtvi, 2));
			double gtvao = window.getGt(true);
			if (gtvao==0.0)
				gtvao = 0.01;
			addSubElement(winelm, "gtVao", gtvao);
						
			// AreaTotal sums every window in the group.
			double totalArea = 0;
			for (Window bwin : glst)
				totalArea += bwin.getArea();
			addSubElement(winelm, "AreaTotal", DMath.roundf(totalArea, 2));

			//Cria as sub soluções
			Element winelmSols = new Element("Envidracado_Envidracado_Solucaos");
			for (Window win : glst) {
				Element winelmSol =  new Element("Envidracado_Envidracado_Solucao");
				addSubElement(winelmSol,"CodigoVao", win.getName());
				addSubElement(winelmSol, "Area",DMath.roundf(win.getArea(), 2));
				// Orientation is omitted for windows that sit on a non-heated place.
				if (win.getNotHeatedPlace()==null)
					addSubElementWID(winelmSol, "Orientacao",win.getOrientation(true).toAdene());
				
				// The corrected g value is fsv times gt, rounded to two decimals with a floor of
				// 0.01. For example, fsv 0.5 and gt 0.3 give 0.15, and a product of 0.004 gives
				// 0.01.
				double fsv = win.getFsv(false);
				
				double gtFoFf = fsv*win.getGt(false);
				gtFoFf = DMath.roundf(gtFoFf,2);
				if (gtFoFf<0.01)
					gtFoFf=0.01;
				
				//Não inclui o gtcorrigido no caso do envidraçado fazer correcção automática (espaços não aquecidos interiores)
				NHPlace nhspace = win.getNotHeatedPlace();
				// For a window on a non-heated place, gTCorrigido is written only when that place
				// defines a window of its own.
				if (nhspace!=null){
					if (nhspace.getWindow()!=null)
						addSubElement(winelmSol, "gTCorrigido",gtFoFf);
				}else
					addSubElement(winelmSol, "gTCorrigido",gtFoFf);
				
				// For horizontal windows, Aenv is the window area over the containing room's area,
				// capped at 1. The unit area is used when the room is not found, and 0.01 replaces
				// a zero area. For other windows it is the window area over the wall area, or 0
				// when there is no wall area. For example, 2 m² in a 10 m² room gives 0.2.
				double aenvApav = 0;
				if (win.getOrientation(false)==OrientationEn.HOR){//corta-luz					
					String roomName = win.getAreaElementName();
					AreaElement room = m_unit.getUnitSize().getAreaElement(roomName);
					double area = 0;
					if (room!=null)
						area = room.getArea();
					else
						area = m_unit.getArea();
					if (area==0)
						area = 0.01;
					aenvApav = win.getArea()/area;
					if (aenvApav>1.0)
						aenvApav = 1.0;
				}else{
					double wallArea = (ProjectAux.getWallAreaFromWindow(win));
					if (wallArea>0.0)
						aenvApav = DMath.roundf(win.getArea()/wallArea,2);
				}				
				addSubElement(winelmSol, "Aenv",aenvApav);
				
				// The maximum gt is looked up from the group's first window and written on every
				// Solucao entry, but only when positive.
				double gtmax = DL118Limits.getRecsMaxWindowTableGtFromWindow(window);
				if (gtmax > 0.0){
					addSubElement(winelmSol, "gTMax",gtmax);
				}
				
				winelmSols.appendChild(winelmSol);
			}		
			winelm.appendChild(winelmSols);	
			root.appendChild(winelm);
		}
	}
	
	/**
	 * Cria o nó dos envidraçados, agrupados por solução e espaço não útil
	 * @param aRoot
	 */
	private void createCertificadoEnergetico_EnvidracadosNode(Element aRoot){
		// Groups windows by solution and by non-heated place, and delegates each group to
		// exportWindowData.
		Element elm = new Element("CertificadoEnergetico_Envidracados");
		
		//prepara a lista de descrições das janelas caso ainda não exista
		if (m_unit.mWindowsDescription == null)
			m_unit.prepareExport();
		// prepareExport runs only when the descriptions are not built yet, so this list is
		// populated before grouping.
		List<WindowData.WindowDescriptions> windowDescriptionLst = m_unit.mWindowsDescription; 
		//começa por carregar todos os vãos - cada vão representa todos os vão existentes em cada solução (utilizada uma ou mais vezes).
		ProjectSolutions psols = m_project.getSolutions();
		List<WindowSolution> bwinsols = psols.getWindowSolutions();
		
		List<NHPlace> nhplaces = m_unit.getNotHeatedPlaceLst();
		
		// Each solution is exported once per non-heated place, then once with null for the
		// remaining windows, so one solution can produce several groups.
		for (WindowSolution bwinsol : bwinsols) {
			for (NHPlace nhplace : nhplaces) {
				List<List<Window>> windowLst = m_unit.getWindowsForSolution(bwinsol.getId(), nhplace.getName(), windowDescriptionLst);
				exportWindowData(elm, windowLst);
			}
			List<List<Window>> windowLst = m_unit.getWindowsForSolution(bwinsol.getId(), null, windowDescriptionLst);
			exportWindowData(elm, windowLst);
		}
		
		aRoot.appendChild(elm);
	}
		
	/**
	 * Cria o nó relativo aos sistemas técnicos
	 * @param aRoot
	 */
	private void createSistemaTecnicoNode(Element aRoot){
		// With no technical systems, only climate type 1 is written. Otherwise climate type 3 is
		// written, followed by one equipment entry per system.
		Element elm = new Element("SistemaTecnico");
		List<TechnicalSystem> tecSystems = m_unit.getTechnicalSystemLst();
		if (tecSystems.size()>0){
			//assume sempre sistema técnico indiferenciado
			addSubElementWID(elm, "TipoSistemaClimatizacao", 3);
			Element stelm = new Element("SistemaTecnico_SistemaTecnico_Equipamentos");
			for (TechnicalSystem tsys : tecSystems) {
				Element quipElm = new Element("SistemaTecnico_SistemaTecnico_Equipamento");				
				Element pte = new Element("ParamTipo");
				// Fuel codes 7, 8 and 9 are collapsed into code 15. Every other fuel code is
				// written unchanged.
				int fuel = tsys.getFuel().adeneType;
				if (fuel > 6 && fuel < 10)//todos os renováveis -> eren
					fuel = 15;
				addSubElementWID(pte, "FonteEnergia",fuel);
				// The equipment type defaults to 1 when the database lookup throws EUserException.
				// The user sees the message and the export continues.
				int vte = 1;
				try {
					vte = DataTypesDBase.getAdeneValueForSystem(tsys.getSystemType(), null);
				} catch (EUserException e) {
					GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", e.getMessage());
				}
				addSubElementWID(pte, "TipoEquipamento", vte);
				quipElm.appendChild(pte);
				
				// In major renovations, only systems flagged as new are marked as subject to
				// intervention.
				if (m_project.getProcessType() == ProcessTypeEn.BIG_REMODELIG){
					boolean intervention = false;
					if (tsys.isNew())
						intervention = true;
					addSubElement(quipElm, "SujeitoIntervencao", intervention);
				}
				
				addSubElement(quipElm, "NumUnidadesIguais",tsys.getNumberEqualParts());
				if (!tsys.getBrand().trim().isEmpty())
					addSubElement(quipElm, "Marca",tsys.getBrand().trim());
				if (!tsys.getRange().trim().isEmpty())
					addSubElement(quipElm, "Gama",tsys.getRange().trim());
				if (!tsys.getModel().trim().isEmpty())
					addSubElement(quipElm, "Modelo",tsys.getModel().trim());
				// EquipamentoAcessivel is true exactly when a photo file exists. A read error
				// after that point still leaves the flag true but omits Foto.
				File photo = new File("");
				if (tsys.getPhotoPath()!=null)
					photo = new File(tsys.getPhotoPath());
				if (photo.exists() && photo.isFile()){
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
				       //converte para base64 byte[]
				       String photodata = Base64.encodeBase64String(stream.toByteArray());
				       addSubElement(photoNode, "Ficheiro", photodata);
				       quipElm.appendChild(photoNode);
				    } catch (IOException e) { 
				    } 
				}else
					addSubElement(quipElm, "EquipamentoAcessivel", false);
				
				addSubElement(quipElm,"Descricao",Globals.coreWorker.getDescription(tsys, false));
				// nic is the heating need per unit of Ap taken from the RECS results. It feeds the
				// fraction and energy estimates below.
				double m_ap = m_unit.getRecsData().getAp(true);
				BaseCalculations bcalc = calculator.getRecsResults();
				double nic = bcalc.getHeatingNecc()/m_ap;
				//Produção de energia
				if (tsys.getSystemLst().size()>0){
					// Solar and electric subsystems write their production fields directly. For
					// systems with fuel codes 7 to 9, heating, hot-water and pool consumption
					// estimates are added into total_energy and written once after the loop.
					double total_energy = 0;
					boolean to_insert_final = false;
					for (TechnicalSystemInt tsi : tsys.getSystemLst()) {
						if (tsi.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
							SolarTSystem solts = (SolarTSystem)tsi;
							double areatotal = solts.getSolarCollectorArea();
							addSubElement(quipElm, "AreaTotalColetores",DMath.roundf(areatotal, 2));	
							total_energy = solts.getHeatingEsolar() + solts.gethWEsolar() + solts.getPoolEsolar();
							
							// Productivity is energy per collector area, or the raw energy when
							// the area is zero.
							double prodSol = total_energy;
							if (areatotal>0)
								prodSol = total_energy/areatotal;
							addSubElement(quipElm, "Produtividade",DMath.roundf(prodSol, 2));
							
							// Reference productivity divides the standard solar value by occupants
							// × 0.65, where occupants is the number of rooms plus 1, with a
							// minimum of 2. For example, 2 rooms give 3 occupants and a divisor of
							// 1.95, and 0 rooms give 2 occupants and a divisor of 1.3.
							double prodRef = solts.getStandardEsolar();
							int npers = m_unit.getNumberRooms()+1;
							if (npers==1)
								npers=2;
							prodRef /= ((double)npers*0.65);	
							addSubElement(quipElm, "ProdutividadeReferencia",DMath.roundf(prodRef, 2));
							addSubElement(quipElm, "ProducaoTotalEnergia",DMath.roundf(total_energy, 2));
							
						}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){
							ElectricProductionTSystem epsys = (ElectricProductionTSystem)tsi;
							// Electric production reports the sum of its S, T and export renewable
							// values as total energy.
							total_energy = epsys.mTypeSEren + epsys.mTypeTEren + epsys.mExportEren;										
							addSubElement(quipElm, "AreaTotalColetores",DMath.roundf(epsys.mCollectorsArea, 2));	
							addSubElement(quipElm, "Produtividade",DMath.roundf(epsys.mProductivity, 2));
							addSubElement(quipElm, "ProducaoTotalEnergia",DMath.roundf(total_energy, 2));
							addSubElement(quipElm, "PossuiBateriaEnergia",epsys.mHasBattery);
						}else{
							CHotWaterTSystem hwts = null;
							AirConditioningTSystem acts = null;
							PoolHeatingTSystem phts = null;
							if (tsi.getSystemType() == TechnicalSystemTypeEn.eCOOLING || tsi.getSystemType() == TechnicalSystemTypeEn.eHEATING){
								acts = (AirConditioningTSystem)tsi;
							}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
								hwts = (CHotWaterTSystem)tsi; 
							}else if (tsi.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
								phts = (PoolHeatingTSystem)tsi;
							}
							if (tsys.getFuel().adeneType>6 && tsys.getFuel().adeneType<10){
								to_insert_final = true;
								if (acts!=null){
									// Heating energy is fraction × nic × unit area divided by the
									// efficiency percentage, then multiplied by 100. For example,
									// fraction 1, nic 50, area 100 and an efficiency of 250 give
									// 2000. A non-positive efficiency adds nothing.
									double frac = TechnicSystemData.getHeatingFractionForSystem(acts, m_unit, nic, false, null,null);
									if (acts.getCorrectedHeatingEfficiency()>0.0)
										total_energy += frac*nic*m_unit.getArea()/acts.getCorrectedHeatingEfficiency()*100.0;
								}else if (hwts!=null){
									// Hot-water energy follows the same pattern, using the
									// hot-water fraction, the yearly hot-water need and the
									// efficiency that includes pipe insulation.
									double faqs = TechnicSystemData.getHotWaterFractionForSystem(hwts, m_unit,false,true);
									double hwTotal = m_unit.getYearlyHotWaterEnergyNecc(false);
									if (hwts.getCorrectedEfficiencyWithPipeInsulation() > 0.0)
										total_energy += faqs*hwTotal/hwts.getCorrectedEfficiencyWithPipeInsulation()*100.0;										
								}else if (phts!=null){
									total_energy += phts.getEnergyConsumption();															
								}
							}
						}
					}
					if (to_insert_final)
						addSubElement(quipElm, "ProducaoTotalEnergia",DMath.roundf(total_energy, 2));
				}
				
				// Function entries are added per subsystem. Hot water adds use 3. Air conditioning
				// adds 1 for heating and 2 for cooling. Solar adds 3, 1 and 4 for each positive
				// solar share. Electric production adds 5, and pool heating adds 4.
				if (tsys.getSystemLst().size()>0){
					Element felm = new Element("SistemaTecnico_SistemaTecnico_Funcaos");
					for (TechnicalSystemInt tsi : tsys.getSystemLst()) {
						CHotWaterTSystem hwts = null;
						AirConditioningTSystem acts = null;						
						SolarTSystem solts = null;
						ElectricProductionTSystem eptsys = null;
						PoolHeatingTSystem phsys = null;
						if (tsi.getSystemType() == TechnicalSystemTypeEn.eCOOLING || tsi.getSystemType() == TechnicalSystemTypeEn.eHEATING){
							acts = (AirConditioningTSystem)tsi;
						}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
							hwts = (CHotWaterTSystem)tsi; 
						}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
							solts = (SolarTSystem)tsi;
						}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){
							eptsys = (ElectricProductionTSystem) tsi;
						}else if (tsi.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
							phsys = (PoolHeatingTSystem) tsi;
						}											
						
						if (hwts!=null)
							addSystemFunctionToNode(felm, tsi, 3);
						else if (acts!=null){
							if (acts.isMakesHeating())
								addSystemFunctionToNode(felm, tsi, 1);
							if (acts.isMakesCooling())
								addSystemFunctionToNode(felm, tsi, 2);
						}else if (solts!=null){
							if (solts.gethWEsolar()>0)
								addSystemFunctionToNode(felm, tsi, 3);//produção de águas quentes sanitárias
							if (solts.getHeatingEsolar()>0)
								addSystemFunctionToNode(felm, tsi, 1);//Aquecimento ambiente
							if (solts.getPoolEsolar()>0)
								addSystemFunctionToNode(felm, tsi, 4);//aquecimento piscina
						}else if (eptsys!=null)
							addSystemFunctionToNode(felm, tsi, 5);
						else if (phsys!=null)
							addSystemFunctionToNode(felm, tsi, 4);
					}
					quipElm.appendChild(felm);
				}
				
				// Installation data is written for existing buildings, and for major renovations
				// only when an install date exists.
				if (m_project.getProcessType() == ProcessTypeEn.EXISTENT || 
						(m_project.getProcessType() == ProcessTypeEn.BIG_REMODELIG && tsys.getInstallDate(true)!=null)){
					
					Element ielm = new Element("Instalacao");
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");					
					// Without an install date, the date falls back to 31 December of the project's
					// construction year. Both cases are formatted as yyyy-MM-dd.
					Date idate = tsys.getInstallDate(true);
					Calendar cal1 = new GregorianCalendar();
					if (idate!=null)
						cal1.setTime(idate);
					else
						cal1.set(m_project.getConstYear(true),Calendar.DECEMBER,31);
					addSubElement(ielm, "DataInstalacaoEquipamento", sdf.format(cal1.getTime()));					

					addSubElement(ielm, "DesignacaoComercial",tsys.getInstallCompany());
					addSubElement(ielm, "Telefone",tsys.getInstallPhone());
					addSubElement(ielm, "Email",tsys.getInstallEmail());					
										
					// Maintenance data needs both the registry flag and a date. Otherwise
					// RegistoManutencaoSistema is false and no date is written.
					if (tsys.isMaintenanceRegistry() && tsys.getMaintenanceDate()!=null ){
						addSubElement(ielm, "RegistoManutencaoSistema",true);
						Date mdate = tsys.getMaintenanceDate();
						cal1 = new GregorianCalendar();
						cal1.setTime(mdate);
						addSubElement(ielm, "DataManutencao",sdf.format(cal1.getTime()));
					}else
						addSubElement(ielm, "RegistoManutencaoSistema",false);
					
						
					quipElm.appendChild(ielm);
				}
			
				stelm.appendChild(quipElm);
			}
			elm.appendChild(stelm);
		}else{//nó apenas deve possuir o valor "não possui sistema técnico" - ou seja tipo 1
			addSubElementWID(elm, "TipoSistemaClimatizacao", 1);
		}
		
		aRoot.appendChild(elm);
	}

	
	/**
	 * Adiciona a função do sistema de produção indicado
	 * @param parent
	 * @param tsi
	 * @param ftype
	 */
	private void addSystemFunctionToNode(Element parent,TechnicalSystemInt tsi,int ftype){
		//adiciona a função com todos os valores indicados pelo sistema

		CHotWaterTSystem hwts = null;
		AirConditioningTSystem acts = null;
		SolarTSystem solts = null;
		ElectricProductionTSystem eptsys = null;
		PoolHeatingTSystem phsys = null;
		
		// At most one of the typed references is set, chosen by the subsystem's type. ftype then
		// selects which side of that system is read, for example heating or cooling of an
		// air-conditioning unit.
		if (tsi.getSystemType() == TechnicalSystemTypeEn.eCOOLING || tsi.getSystemType() == TechnicalSystemTypeEn.eHEATING){
			acts = (AirConditioningTSystem)tsi;
		}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
			hwts = (CHotWaterTSystem)tsi; 
		}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
			solts = (SolarTSystem)tsi;
		}else if (tsi.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){
			eptsys = (ElectricProductionTSystem)tsi;
		}else if (tsi.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
			phsys = (PoolHeatingTSystem)tsi;
		}
		
		Element funcelm = new Element("SistemaTecnico_SistemaTecnico_Funcao");
		Element fut = new Element("ParamUsoTipo");
		addSubElementWID(fut, "TipoUso", ftype);
		
		
		funcelm.appendChild(fut);
		
		double power = 0;
		double eff = 0;
		double refeff = 0;
		double frac = 0;
		double eren = 0;
		double enerTotal = 0;
		
		BaseCalculations baseCalculations = calculator.getRecsResults();
		
		// Ap, heating need and cooling need are each replaced by 1 when zero, so nic and nvc are
		// always defined. For example, a heating need of 0 with Ap 120 gives nic = 1/120.
		double Ap = m_unit.getRecsData().getAp(true);
		if (Ap==0.0)
			Ap = 1.0;
		double heatingNecc = baseCalculations.getHeatingNecc();
		if (heatingNecc==0.0)
			heatingNecc = 1.0;
		
		double coolingNecc = baseCalculations.getCoolingNecc();
		if (coolingNecc == 0.0)
			coolingNecc = 1.0;
		
		double nic = heatingNecc/Ap;
		double nvc = coolingNecc/Ap;
				
		// For hot water, the corrected percentage is rounded and then divided by 100, and the
		// reference yield comes from the owning system's type and fuel. Energy is fraction ×
		// yearly need over the pipe-insulated efficiency × 100.
		if (hwts!=null){
			power = hwts.getPowerOutput();
			eff = DMath.roundf(hwts.getCorrectedEfficiency(),2)/100.0;
			TechnicalSystem msystem = hwts.getGlobalSys();			
			refeff = ProjectData.getHWRefYield(msystem.getSystemType(), msystem.getFuel());
			
			frac = TechnicSystemData.getHotWaterFractionForSystem(hwts, m_unit,false,true);
			
			double faqs = TechnicSystemData.getHotWaterFractionForSystem(hwts, m_unit,false,true);
			double hwTotal = m_unit.getYearlyHotWaterEnergyNecc(false);
			if (hwts.getCorrectedEfficiencyWithPipeInsulation() > 0.0)
				enerTotal = faqs*hwTotal/hwts.getCorrectedEfficiencyWithPipeInsulation()*100.0;
			enerTotal = DMath.roundf(enerTotal, 2);
			
			eren = hwts.getEren();
		}else if (acts!=null){		
			// For air conditioning, function code 1 reads the heating side and any other code
			// reads the cooling side. Energy is fraction × need per area × Ap over the efficiency,
			// times 100.
			if (ftype == 1){
				power = acts.getHeatingPowerOutput();
				eff = DMath.roundf(acts.getCorrectedHeatingEfficiency(),2)/100.0;
				frac = TechnicSystemData.getHeatingFractionForSystem(acts, m_unit,nic,false, null, null);				
				if (acts.getCorrectedHeatingEfficiency() > 0.0)
					enerTotal = frac*nic*Ap/acts.getCorrectedHeatingEfficiency()*100.0;
				enerTotal = DMath.roundf(enerTotal, 2);
				TechnicalSystem msystem = acts.getGlobalSys();
				refeff = ProjectData.getAirCondRefYield(msystem.getSystemType(), true, msystem.getFuel(), true);
				eren = DMath.roundf(acts.getHeatingEren(nic), 2);
			}else{
				power = acts.getCoolingPowerOutput();
				eff = DMath.roundf(acts.getCorrectedCoolingEfficiency(),2)/100.0;
				frac = TechnicSystemData.getCoolingFractionForSystem(acts, m_unit,nvc,false, null, null);				
				if (acts.getCorrectedCoolingEfficiency() > 0.0)
					enerTotal = frac*nvc*Ap/acts.getCorrectedCoolingEfficiency()*100.0;
				enerTotal = DMath.roundf(enerTotal, 2);
				TechnicalSystem msystem = acts.getGlobalSys();
				refeff = ProjectData.getAirCondRefYield(msystem.getSystemType(), false, msystem.getFuel(), true);				
				eren = acts.getCoolingEren(nvc);			
			}
		}else if (solts!=null){
			// For solar, renewable energy and fraction are taken for the requested function only
			// when the system provides that service. Otherwise both stay 0 and their elements are
			// omitted.
			if (solts.isMakesHotWater() && ftype==3){//produção de águas quentes sanitárias
				eren = solts.gethWEsolar();
				frac = TechnicSystemData.getHotWaterFractionForSystem(solts, m_unit,false,true);
			}else if (solts.isMakesHeating() && ftype==1){//Aquecimento ambiente
				eren = solts.getHeatingEsolar();
				frac = TechnicSystemData.getHeatingFractionForSystem(solts, m_unit,nic,false, null, null);				
			}
			else if (solts.isMakesPool() && ftype==4){//aquecimento piscina
				eren = solts.getPoolEsolar();
				frac = TechnicSystemData.getPoolSolarFulfill(m_unit, solts);
			}
		}else if (eptsys!=null){
			// For electric production, code 5 reports the export plus T renewable values and any
			// other code reports the S value. The fraction is 1 in both cases.
			if (ftype != 5){
				eren = eptsys.mTypeSEren;
				frac = 1.0;
			}else{//exportação
				eren = eptsys.mExportEren + eptsys.mTypeTEren;
				frac = 1.0;
			}
		}else if (phsys!=null){
			// Pool heating reads every value directly from the subsystem, including its own
			// reference efficiency.
			eren = phsys.getEren();
			power = phsys.m_power;
			frac = phsys.getCorrectedFulfillNecc();
			eff = phsys.getCorrectedEfficiency()/100.0;
			enerTotal = phsys.getEnergyConsumption();
			refeff = TechnicSystemData.getPoolReferenceEff(phsys);			
		}
						
		// Efficiency is capped at 10, that is 1000 %, before rounding. For example, 350 % becomes
		// 3.5 and 1200 % becomes 10.
		if (eff>10.0)
			eff = 10.0;
		eff = DMath.roundf(eff, 2);		
		
		if (power > 0.0)
			addSubElement(funcelm, "Potencia",power);
		// Each optional element below is written only when its value is positive, so zeros leave
		// no trace in the function entry.
		if (eff > 0.0){
			double s_eff = eff;
			double s_effs = 0.0;
			
			//Verifica se é SCOP/SEER
			if (ftype == 1){
				if (acts!=null)
					if ((acts.isSCOP() || eren>0) && acts.m_globalSystem.getSystemType() <= 13){
						s_effs = eff;
						s_eff = eff;
					}
			}else if (ftype==2){
 				if (acts!=null)
 					if ((acts.isSEER() || eren>0) && acts.m_globalSystem.getSystemType() <= 13){
						s_effs = eff;
						s_eff = eff;
					}
			}else if (ftype==4){
				if (phsys!=null)
					if ((phsys.m_isScop || eren>0) && phsys.m_globalSystem.getSystemType() <= 13){
						s_effs = eff;
						s_eff = eff;
					}
			}
		
			// On every path s_eff equals eff, so Eficiencia is written whenever eff is positive.
			if (s_eff > 0){
				addSubElement(funcelm, "Eficiencia", DMath.roundf(s_eff,2));
			}
		}

		if (refeff > 0.0)
			addSubElement(funcelm, "EficienciaReferencia",DMath.roundf(refeff,2));
		if (frac > 0.0)
			addSubElement(funcelm, "ParcelaNecessidades",DMath.roundf(frac,2));
		if (eren > 0.0)
			addSubElement(funcelm, "EREN",DMath.roundf(eren,2));
		if (enerTotal > 0.0)
			addSubElement(funcelm, "ConsumoEnergia",DMath.roundf(enerTotal,2));
				
		parent.appendChild(funcelm);
	}
	
	/**
	 * Cria o node relativo ao balanço energético do edifício
	 * @param root
	 * @param tipologia
	 */
	private void createBalancoEnergeticoEdificioNode(Element root,TipologiaServicos tipologia){
		
		// Writes one per-usage balance from the bucket's precomputed consumptions, which
		// calculateTipologiaServicesConsumptions must already have filled.
		UnitUsageTypeEn usageType = tipologia.type;
		
		calculator.getRecsResults();
		//Energia
		Element elm_s4 = new Element("Balanco_BalancoEnergetico_Edificio");

		
		double heatingCons = tipologia.heatingConsumption;
		double coolingCons = tipologia.coolingConsumption;
		double hwsCons = tipologia.hotWaterConsumption;
		double ventCons = tipologia.ventilationConsumption;
		double pumpCons = tipologia.pumpConsumption;
		
		double illuminationConsumption = tipologia.illuminationConsumption;

		double othersCons = tipologia.otherConsumption;
		double totalCons = tipologia.totalConsumption;
		
		addSubElementWID(elm_s4, "Tipologia", usageType.toAdene());
		
		// Area is the principal plus the complementary area. AscensoresEscadas is always written
		// as 0.
		addSubElement(elm_s4, "Area",DMath.roundf(tipologia.principalArea+tipologia.complementarArea, 2));
		addSubElement(elm_s4, "Consumo", DMath.roundf(totalCons, 2));
		addSubElement(elm_s4, "Aquecimento",DMath.roundf(heatingCons, 2));
		addSubElement(elm_s4, "Arrefecimento",DMath.roundf(coolingCons, 2));
		addSubElement(elm_s4, "Iluminacao",DMath.roundf(illuminationConsumption, 2));
		addSubElement(elm_s4, "Ventilacao",DMath.roundf(ventCons, 2));
		addSubElement(elm_s4, "Bombagem",DMath.roundf(pumpCons, 2));
		addSubElement(elm_s4, "AscensoresEscadas",DMath.roundf(0.0, 2));
		addSubElement(elm_s4, "AQS",DMath.roundf(hwsCons, 2));
		addSubElement(elm_s4, "Outros",DMath.roundf(othersCons, 2));

		root.appendChild(elm_s4);
	}
	

	private void createBalancoEnergeticoNode(Element root) {
		// Builds the whole-building balance: one entry per energy form, one block per usage
		// bucket, the global IEE values, and the per-use indicators.
		Element elm = new Element("BalancoEnergetico");
		//Usa sempre por defeito o método simplificado
		addSubElementWID(elm,"MetodoSimulacao",1);
		//Número que representa o simulador utilizado
		addSubElementWID(elm,"Software",14);
		
		BaseCalculations results = calculator.getRecsResults();
		Element elm_s1 = new Element("Balanco_BalancoEnergetico_Energias");
		
		// Each energy form map supplies fuel_id, custo and consumo. ConsumoReal is cost ×
		// consumption, for example 0.2 × 1000 = 200.
		for (Map<String,Object> energyForm : results.getEnergyForms()){
			Element elm_s2 = new Element("Balanco_BalancoEnergetico_Energia");
			// Map values are unboxed by cast, so a missing key or a value of another numeric type
			// throws here.
			int energyId = (Integer)energyForm.get("fuel_id");
			addSubElementWID(elm_s2,"FonteEnergia",energyId);
			double cost = (Double)energyForm.get("custo");
			addSubElement(elm_s2,"Custo",DMath.roundf(cost, 2));
			double consump = (Double)energyForm.get("consumo");
			addSubElement(elm_s2,"Consumo",DMath.roundf(consump, 2));
			double total = cost*consump;
			addSubElement(elm_s2,"ConsumoReal",DMath.roundf(total, 2));
			elm_s1.appendChild(elm_s2);
		}
		elm.appendChild(elm_s1);
		
		// Per-bucket balances follow the order of tipologiaServicos.
		Element elm_s3 = new Element("Balanco_BalancoEnergetico_Edificios");
		for (TipologiaServicos tipologia : tipologiaServicos) {			
			createBalancoEnergeticoEdificioNode(elm_s3, tipologia);
		}
		elm.appendChild(elm_s3);
				
		double heatingCons = results.getTotalHeatingConsumption();
		double coolingCons = results.getTotalCoolingConsumption();
		double hwsCons = results.getTotalHWSConsumption();		
		double equipCons = results.getTotalTEquipmentConsumption();	
		double humDesCons = results.getTotalDHumidificationConsumption();
		double poolCons = results.getTotalPoolConsumption();		
		// Others combines pool, dehumidification and equipment consumption.
		double othersCons = poolCons + humDesCons + equipCons;		
		
		double intIlumCons = results.getTotalInternalIllumConsumption();
		double extIlumCons = results.getExternalIlluminationInKW_S();
		
		//Outros
		addSubElement(elm, "IEEpr", DMath.roundf(results.getIEE(), 2));		
		// The IEE values are written as returned by BaseCalculations. RenCS below turns the
		// renewable share into a percentage by multiplying it by 100.
		addSubElement(elm, "IEEprS", DMath.roundf(results.getIEEs(), 2));
		addSubElement(elm, "IEEprT", DMath.roundf(results.getIEEt(), 2));
		addSubElement(elm, "IEEprRen", DMath.roundf(results.getIEEren(), 2));
		addSubElement(elm, "IEEref", DMath.roundf(results.getIEEref(), 2));
		addSubElement(elm, "IEErefS", DMath.roundf(results.getIEEsref(), 2));
		addSubElement(elm, "IEErefT", DMath.roundf(results.getIEEtref(), 2));
		addSubElement(elm, "IEEFossil", DMath.roundf(results.getIEEsFossil(), 2));
		
		//Percentagem final de renovaveis
		addSubElement(elm, "RenCS", DMath.roundf(results.getRencs()*100, 2));

		Element elm_s5 = new Element("Balanco_BalancoEnergetico_Indicadors");
		
		double heatingConsRef = results.getTotalRefHeatingConsumption();
		double coolingConsRef = results.getTotalRefCoolingConsumption();
		double hwsConsRef = results.getTotalRefHWSConsumption();
		double poolConsRef = results.getTotalRefPoolConsumption();
		
		double intIlumConsRef = results.getTotalRefInternalIllumConsumption();
		double extIlumConsRef = results.getTotalExternalIllumConsumption();//usa o consumo atual da iluminação exterior como referência
				
		// Every indicator below is divided by this Ap, without a zero check, so the values are per
		// unit of that area.
		double ap = recsData.getAp(true);
		
		//Valores de aquecimento
		Element elm_s6 = new Element("Balanco_BalancoEnergetico_Indicador");				
		addSubElementWID(elm_s6, "TipoUso", 1);
		addSubElement(elm_s6, "IEEReferencia", DMath.roundf(heatingConsRef / ap, 2));
		addSubElement(elm_s6, "IEEPrevisto", DMath.roundf(heatingCons / ap, 2));
		
		// The renewable contribution is capped at the use's own consumption before dividing. For
		// example, Eren 900 against heating 600 writes 600/Ap.
		double renval = results.getErenHeating();
		if (renval > heatingCons)
			renval = heatingCons;
		
		addSubElement(elm_s6, "RenovavelValor", DMath.roundf(renval / ap, 2));
		elm_s5.appendChild(elm_s6);
		
		//Valores de arrefecimento
		elm_s6 = new Element("Balanco_BalancoEnergetico_Indicador");				
		addSubElementWID(elm_s6, "TipoUso", 2);
		addSubElement(elm_s6, "IEEReferencia", DMath.roundf(coolingConsRef / ap, 2));
		addSubElement(elm_s6, "IEEPrevisto", DMath.roundf(coolingCons / ap, 2));
		renval = results.getErenCooling();
		if (renval > coolingCons)
			renval = coolingCons;
		addSubElement(elm_s6, "RenovavelValor", DMath.roundf(renval / ap, 2));
		elm_s5.appendChild(elm_s6);
		
		//Valores de AQS
		elm_s6 = new Element("Balanco_BalancoEnergetico_Indicador");				
		addSubElementWID(elm_s6, "TipoUso", 3);
		addSubElement(elm_s6, "IEEReferencia", DMath.roundf(hwsConsRef / ap, 2));
		addSubElement(elm_s6, "IEEPrevisto", DMath.roundf(hwsCons / ap, 2));
		renval = results.getErenHws();
		if (renval > hwsCons)
			renval = hwsCons;
		addSubElement(elm_s6, "RenovavelValor", DMath.roundf(renval / ap, 2));
		elm_s5.appendChild(elm_s6);
		
		//Valores de AQP
		elm_s6 = new Element("Balanco_BalancoEnergetico_Indicador");				
		// The pool indicator compares the pool reference with othersCons, while its renewable cap
		// uses pool consumption alone.
		addSubElementWID(elm_s6, "TipoUso", 12);
		addSubElement(elm_s6, "IEEReferencia", DMath.roundf(poolConsRef / ap, 2));
		addSubElement(elm_s6, "IEEPrevisto", DMath.roundf(othersCons / ap, 2));
		renval = results.getErenPoolHeating();
		if (renval > poolCons)
			renval = poolCons;
		addSubElement(elm_s6, "RenovavelValor", DMath.roundf(renval / ap, 2));
		elm_s5.appendChild(elm_s6);
		
		//Valores de Iluminação
		elm_s6 = new Element("Balanco_BalancoEnergetico_Indicador");				
		addSubElementWID(elm_s6, "TipoUso", 13);
		// The lighting reference adds the actual exterior consumption to the interior reference.
		// The predicted value uses the external figure from getExternalIlluminationInKW_S.
		addSubElement(elm_s6, "IEEReferencia", DMath.roundf((intIlumConsRef+extIlumConsRef) / ap, 2));
		addSubElement(elm_s6, "IEEPrevisto", DMath.roundf((intIlumCons+extIlumCons) / ap, 2));
		addSubElement(elm_s6, "RenovavelValor", DMath.roundf(results.getErenIlumination() / ap, 2));
		elm_s5.appendChild(elm_s6);
		
		elm.appendChild(elm_s5);
		
		//Valores de Co2 e Eren externo
		addSubElement(elm, "EmissoesCO2", DMath.roundf(results.getTotalCO2(), 2));
		addSubElement(elm, "ErenExt", DMath.roundf(results.getTotalErenExp(), 2));
		
		root.appendChild(elm);
	}
	
	
	/**
	 * Cria o nó que representa a medida de melhoria
	 * @param root
	 */ 
	private void createMedidaMelhoriaNode(Element root){
		// Exports either a justification for having no measures, or each improvement measure
		// followed by one summary block.
		Element elm = new Element("MedidaMelhoria");
		List<ImprovementMeasure> improvLst = m_unit.getImprovementMeasureLst();

		// Without measures, only IncluiMedida false and the justification are written.
		// Justification J3 also writes the general improvement notes.
		if (improvLst==null || improvLst.size()==0){
			addSubElement(elm, "IncluiMedida",false);
			addSubElementWID(elm, "Justificacao", m_unit.getNonExistingMeasureJustification().toAdene());
			if (m_unit.getNonExistingMeasureJustification()==ImprovementMeasureJustificationEn.J3)
				addSubElement(elm, "Observacoes", m_unit.getGeneralImprovementNotes());
		}else{
			addSubElement(elm, "IncluiMedida",true);
			
			//Itera na lista de medidas de melhoria cria os diferentes nós e insere as medidas de melhoria
			Element impElms = new Element("MedidaMelhoria_MedidaMelhoria_Medidas");
			//carrega a lista de fontes de energia a apresentar para cada medida de melhoria
			ImprovementMeasure currentSituation = ImprovementMeasureData.getCurrentSituationForFraction(m_unit);
			// The current situation is computed first, because its energy forms and costs seed the
			// available energies and the baseline costs passed to each measure.
			currentSituation.createResults();
			
			// availableEnergies collects every fuel id used by the current situation or by any
			// measure, keeping the first cost seen. The current situation is scanned first, so its
			// costs take priority.
			Map<Integer,Double> availableEnergies = new HashMap<>();
			for (Map<String,Object> energyForm : currentSituation.getEnergyForms()){
				int energyId = (Integer)energyForm.get("fuel_id");
				if (!availableEnergies.containsKey(energyId))
					availableEnergies.put(energyId, (Double)energyForm.get("custo"));
			}
						
			for (ImprovementMeasure improv : improvLst) {
				for (Map<String,Object> energyForm : improv.getEnergyForms()){
					int energyId = (Integer)energyForm.get("fuel_id");
					if (!availableEnergies.containsKey(energyId))
						availableEnergies.put(energyId, (Double)energyForm.get("custo"));
				}				
			}
						
			for (ImprovementMeasure improv : improvLst) {
				// Results are recomputed, and the current situation's maintenance and energy costs
				// are passed in, before any measure value is read.
				improv.createResults();
				improv.setMainFractionAnnualManCost(currentSituation.getAnnualMaintenanceCost());
				improv.setMainFractionEnergyCost(currentSituation.getAnnualEnergyCost());
				
				// The global-results measure is exported as an individual measure only when it is
				// the only one in the list.
				boolean includeMeasuse = true;
				if (improv.isGlobalResultsMeasure() && improvLst.size()>1)//A medida global é apenas exportada quando não existe medidas individuais.
					includeMeasuse = false;
				
				if (includeMeasuse){
					//adiciona a medida
					Element impElm = new Element("MedidaMelhoria_MedidaMelhoria_Medida");
					//parâmetros da medida
					Element paramMed = new Element("ParamMedida");					
					addSubElementWID(paramMed, "MedidaCategoria",improv.getAssociatedWith().toAdene());
					addSubElementWID(paramMed,"MedidaDesignacao",improv.getAssociatedWithSub().toAdeneRecs());
					impElm.appendChild(paramMed);
				
					addSubElement(impElm, "DescricaoDetalhada",improv.getDescription());
					addSubElement(impElm, "ConsideradaRecalculo",improv.isMeasureToConsiderInFinal());
					addSubElement(impElm, "NovoQuantidadeTotal",improv.getQuant());
					addSubElement(impElm, "CustoInvestimento",improv.getMeasureCost());
					// A negative bill saving is written as 0.01 here, whereas the summary block
					// writes 0.0.
					double poup = improv.getAnnualEnergyCostRed();
					if (poup<0)
						poup = 0.01;
					addSubElement(impElm, "PoupancaFatura",poup);
					addSubElement(impElm, "IEEs", DMath.roundf(improv.getIEEprS(), 2));
					addSubElement(impElm, "NovoIEERen", DMath.roundf(improv.getIEEren(), 2));
					addSubElement(impElm, "NovoIEERefS", DMath.roundf(improv.getIEErefS(), 2));											
					
					// Per-use values below 0.01 are raised to 0.01 before rounding. For example, 0
					// becomes 0.01 and 5.4 stays 5.4.
					double aquecimento = improv.m_aquecimentoValEdif;
					double arrefecimento = improv.m_arrefecimentoValEdif;
					double aqs = improv.m_aQSValEdif;
					double ilumincacao = improv.mIluminacaoValEdif;
					double outros = improv.mOutrosValEdif;
					
					//valores mínimos de 0.01
					if (aquecimento<0.01)
						aquecimento = 0.01;
					if (arrefecimento<0.01)
						arrefecimento = 0.01;
					if (aqs<0.01)
						aqs = 0.01;
					if (ilumincacao<0.01)
						ilumincacao = 0.01;
					if (outros<0.01)
						outros = 0.01;
					
					addSubElement(impElm, "Aquecimento", DMath.roundf(aquecimento, 2));
					addSubElement(impElm, "Arrefecimento", DMath.roundf(arrefecimento, 2));
					addSubElement(impElm, "AQS", DMath.roundf(aqs, 2));
					addSubElement(impElm, "Iluminacao", DMath.roundf(ilumincacao, 2));
					addSubElement(impElm, "Outros", DMath.roundf(outros, 2));
										
					//consumo
					Element sub1 = new Element("Consumo");
					Element sub2 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energias");
					
					// Consumption lists the measure's own energy forms with their price_kwh. Every
					// other available fuel is then padded with consumption 0 at its first-seen
					// cost, in HashMap iteration order.
					List<Integer> usedEnergyList = new ArrayList<Integer>();
					
					for (Map<String,Object> energyform : improv.getEnergyForms()){
						Element sub3 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energia");
						Integer fuelId = (Integer)energyform.get("fuel_id");
						usedEnergyList.add(fuelId);
						addSubElementWID(sub3,"FonteEnergia",fuelId);
						double consumption = (Double)energyform.get("consumo");
						addSubElement(sub3,"ConsumoFonteEnergia",DMath.roundf(consumption, 2));
						//o custo de energia aqui é o actual da medida
						addSubElement(sub3,"CustoEnergiaKwh",DMath.roundf((Double)energyform.get("price_kwh"), 2));
						sub2.appendChild(sub3);
					}
											
					//Adiciona as fontes de energia a que a medida não foi associada
					for (Integer energyform : availableEnergies.keySet()) {
						boolean used = usedEnergyList.contains(energyform);						
						if (used==false){
							Element sub3 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energia");
							addSubElementWID(sub3,"FonteEnergia",energyform);
							addSubElement(sub3,"ConsumoFonteEnergia",0);
							double cost = availableEnergies.get(energyform);
							addSubElement(sub3,"CustoEnergiaKwh",DMath.roundf(cost, 2));
							sub2.appendChild(sub3);
						}						
					}					
					sub1.appendChild(sub2);
					impElm.appendChild(sub1);
					
					impElms.appendChild(impElm);
				}
			}
			elm.appendChild(impElms);
			
			//Adiciona os valores da medida de melhoria Global ou, caso não exista, da única medida de melhoria
			for (ImprovementMeasure improv : improvLst){				
				// The summary uses the first global measure, or the single measure when only one
				// exists. The break at the end stops after that one.
				if (improv.isGlobalResultsMeasure() || improvLst.size()==1){
					addSubElement(elm, "CustoInvestimento",improv.getMeasureCost());
					double poup = improv.getAnnualEnergyCostRed();
					if (poup < 0)
						poup = 0.0;
					addSubElement(elm, "PoupancaFactura",poup);
					addSubElement(elm, "IEEs",DMath.roundf(improv.getIEEprS(), 2));			
					addSubElement(elm, "NovoIEERen",DMath.roundf(improv.getIEEren(), 2));
					addSubElement(elm, "NovoIEERefS",DMath.roundf(improv.getIEErefS(), 2));
					addSubElement(elm, "NovoEmissoesCO2",DMath.roundf(improv.getCO2(), 2));
					//consumo inicial
					Element selm = new Element("ConsumoInicial");
					Element elm_s1 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energias");
					
					// Initial consumption lists the current situation's forms, using custo as the
					// price, then pads any missing fuel with 0.
					List<Integer> initialEnergies = new ArrayList<Integer>();
					
					for (Map<String,Object> energyForm : currentSituation.getEnergyForms()){
						Element elm_s2 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energia");
						int energyId = (Integer)energyForm.get("fuel_id");
						initialEnergies.add(energyId);						
						addSubElementWID(elm_s2,"FonteEnergia",energyId);
						addSubElement(elm_s2,"ConsumoFonteEnergia",DMath.roundf((Double)energyForm.get("consumo"), 2));
						addSubElement(elm_s2,"CustoEnergiaKwh",DMath.roundf((Double)energyForm.get("custo"), 2));
						elm_s1.appendChild(elm_s2);
					}					
					
					for (Integer eId : availableEnergies.keySet()) {
						boolean exists = false;
						for (int insertedId : initialEnergies) {
							if (insertedId == eId){
								exists = true;
								break;
							}							
						}
						if (!exists){
							Element elm_s2 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energia");
							addSubElementWID(elm_s2,"FonteEnergia",eId);
							addSubElement(elm_s2,"ConsumoFonteEnergia",0);
							double cost = availableEnergies.get(eId);							
							addSubElement(elm_s2,"CustoEnergiaKwh",DMath.roundf(cost, 2));
							elm_s1.appendChild(elm_s2);
						}
					}
					
					selm.appendChild(elm_s1);
					elm.appendChild(selm);
								
					//consumo final
					selm = new Element("ConsumoFinal");
					elm_s1 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energias");
					
					// Final consumption lists the chosen measure's forms with price_kwh, then pads
					// any missing fuel with 0 in the same way.
					List<Integer> finalEnergies = new ArrayList<Integer>();										
					for (Map<String,Object> energyForm : improv.getEnergyForms()){
						Element elm_s2 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energia");
						Integer energyId = (Integer)energyForm.get("fuel_id");
						addSubElementWID(elm_s2,"FonteEnergia",energyId);						
						//guarda as fontes utilizadas para inserir no final as restantes com o consumo a 0
						finalEnergies.add(energyId);						 
						addSubElement(elm_s2,"ConsumoFonteEnergia",DMath.roundf((Double)energyForm.get("consumo"), 2));
						addSubElement(elm_s2,"CustoEnergiaKwh",DMath.roundf((Double)energyForm.get("price_kwh"), 2));
						elm_s1.appendChild(elm_s2);
					}
					
					//Adiciona qualquer fonte de energia não utilizada na medida de melhoria
					for (Integer eId : availableEnergies.keySet()) {
						boolean exists = false;
						for (int insertedId : finalEnergies) {
							if (insertedId == eId){
								exists = true;
								break;
							}							
						}
						if (!exists){
							Element elm_s2 = new Element("MedidaMelhoriaConsumo_MedidaMelhoria_Consumo_Energia");
							addSubElementWID(elm_s2,"FonteEnergia",eId);
							addSubElement(elm_s2,"ConsumoFonteEnergia",0);
							double cost = availableEnergies.get(eId);
							addSubElement(elm_s2,"CustoEnergiaKwh",DMath.roundf(cost, 2));
							elm_s1.appendChild(elm_s2);
						}
					}
					
					selm.appendChild(elm_s1);
					elm.appendChild(selm);
					
					// The indicator block copies the reference, building and renewable values per
					// use directly from the chosen measure.
					selm = new Element("MedidaMelhoriaIndicador");
					
					addSubElement(selm, "AquecimentoValRef", DMath.roundf(improv.m_aquecimentoValRef,2));
					addSubElement(selm, "AquecimentoValEdif", DMath.roundf(improv.m_aquecimentoValEdif,2));
					addSubElement(selm, "AquecimentoRenovavel", DMath.roundf(improv.m_aquecimentoRenovavel,2));
					
					addSubElement(selm, "ArrefecimentoValRef", DMath.roundf(improv.m_arrefecimentoValRef,2));
					addSubElement(selm, "ArrefecimentoValEdif", DMath.roundf(improv.m_arrefecimentoValEdif,2));
					addSubElement(selm, "ArrefecimentoRenovavel", DMath.roundf(improv.m_arrefecimentoRenovavel,2));
					
					addSubElement(selm, "AQSValRef", DMath.roundf(improv.m_aQSValRef,2));
					addSubElement(selm, "AQSValEdif", DMath.roundf(improv.m_aQSValEdif,2));
					addSubElement(selm, "AQSRenovavel", DMath.roundf(improv.m_aQSRenovavel,2));
					
					addSubElement(selm, "IluminacaoValRef", DMath.roundf(improv.m_iluminacaoValRef,2));
					addSubElement(selm, "IluminacaoValEdif", DMath.roundf(improv.mIluminacaoValEdif,2));
					addSubElement(selm, "IluminacaoRenovavel", DMath.roundf(improv.mIluminacaoRenovavel,2));
					
					addSubElement(selm, "OutrosValEdif", DMath.roundf(improv.mOutrosValEdif,2));
					addSubElement(selm, "OutrosRenovavel", DMath.roundf(improv.mOutrosRenovavel,2));
					
					elm.appendChild(selm);
					
					break;//sai assim que utiliza a medida de melhoria global ou a única medida existente
				}
			}
		}
		
		root.appendChild(elm);
	}
	
	/**
	 * Adiciona o id do benefício à medida de melhoria
	 * @param node
	 * @param id
	 */
	private void addBenefitToImprovementMeasure(Element node,int id){
		// Appends one co-benefit entry that holds the given id as an ID-wrapped value.
		Element benEml = new Element("MedidaMelhoriaMedida_MedidaMelhoria_Medida_CoBeneficio");
		addSubElementWID(benEml, "CoBeneficio",id);
		node.appendChild(benEml);
	}
	
	/**
	 * Cria o grupo que contém a documentação do projecto
	 * @param root
	 */
	private void createDocumentacaoNode(Element root){
		// Attachments are embedded in a fixed order, each with a fixed file type code. Only the
		// report path is trimmed before use.
		Element elm = new Element("Documentacao");//Adiciona o node que irá conter a documentação
		
		String fname = m_unit.getPathVar("PQ_REPORT", "").trim();
		if (!fname.isEmpty())
			addFileToNode(elm, "RelatorioPerito", 4, fname);
		
		fname = m_unit.getPathVar("FC_REPORT", "");
		if (!fname.isEmpty())
			addFileToNode(elm, "FolhaCalculo1", 7, fname);			
		
		
		fname = m_unit.getPathVar("VENT_CALC_REPORT", "");
		if (!fname.isEmpty())
			addFileToNode(elm, "FolhaCalculo2", 25, fname);
		
		fname = m_unit.getPathVar("RESPT_FILE", "");
		if (!fname.isEmpty())
			addFileToNode(elm, "TermoResponsabilidade", 21, fname);
		
		fname = m_unit.getPathVar("PQ_SURVEY", "");
		if (!fname.isEmpty())
			addFileToNode(elm, "Levantamento", 19, fname);
		
		fname = m_unit.getPathVar("SOLTERM_FILE", "");
		if (!fname.isEmpty())
			addFileToNode(elm, "RelatorioSolterm", 20, fname);
		
		// Photos use type 22 and extra documents type 15, each captioned by its subtitle variable.
		// The additional container is appended only when at least one file was embedded.
		boolean hasAddDoc = false;
		//Documentos adicionais
		Element doce = new Element("Documentacao_Documentacao_Adicionals");
		
		fname = m_unit.getPathVar("PHOTO_1_FILE", "");
		if (!fname.isEmpty()){
			boolean succ = addOtherFileToNode(doce, 22, fname, m_unit.getStringVar("PHOTO_1_SUBTITLE", ""));
			if (succ)
				hasAddDoc=true;
		}
		fname = m_unit.getPathVar("PHOTO_2_FILE", "");
		if (!fname.isEmpty()){
			boolean succ = addOtherFileToNode(doce, 22, fname, m_unit.getStringVar("PHOTO_2_SUBTITLE", ""));
			if (succ)
				hasAddDoc=true;
		}
		fname = m_unit.getPathVar("PHOTO_3_FILE", "");
		if (!fname.isEmpty()){
			boolean succ = addOtherFileToNode(doce, 22, fname, m_unit.getStringVar("PHOTO_3_SUBTITLE", ""));
			if (succ)
				hasAddDoc=true;
		}
		// Extra documents are scanned from DOCS_1_FILE until the first empty path, matching the
		// checks in checkPrevErrors.
		int num = 1;
		fname = m_unit.getPathVar("DOCS_"+num+"_FILE", "");
		while (!fname.isEmpty()){
			
			boolean succ = addOtherFileToNode(doce, 15, fname, m_unit.getStringVar("DOCS_"+num+"_SUBTITLE", ""));
			++num;
			fname = m_unit.getPathVar("DOCS_"+num+"_FILE", "");
			if (succ)
				hasAddDoc=true;
		}
		if (hasAddDoc)
			elm.appendChild(doce);
		
		root.appendChild(elm);
	}
	
	/**
	 * Adiciona um ficheiro à lista de ficheiros adicionais
	 * @param root
	 * @param ftype
	 * @param path
	 * @param subtitle
	 */
	private boolean addOtherFileToNode(Element root,int ftype,String path,String subtitle){
		// The caption is added before the file. The wrapper is appended to root only when the file
		// was embedded, so a failed file leaves no entry.
		Element elm = new Element("Documentacao_Documentacao_Adicional");
		addSubElement(elm, "Legenda", subtitle);
		boolean succ = addFileToNode(elm, "Ficheiro", ftype, path);
		if (succ)
			root.appendChild(elm);
		return succ;
	}
	
	/**
	 * Insere dentro do nó indicado um determinado documento - devolve verdadeiro caso o ficheiro tenha sido inserido corretamente
	 * @param root
	 * @param nodeName
	 * @param ftype
	 * @param path
	 * @return
	 */
	private boolean addFileToNode(Element root,String nodeName,int ftype,String path){
		// The node is built first but appended only after the file has been read and encoded.
		// false is returned on a read failure or for content of 10 bytes or less.
		Element rp = new Element(nodeName);				
		addSubElementWID(rp,"TipoFicheiroBinario",ftype);					
		try { 					    
			byte[] buffer = new byte[1000];
			FileInputStream inputStream = new FileInputStream(path); 
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int read;
			while ((read = inputStream.read(buffer)) != -1) { 
				stream.write(buffer, 0, read);
			}									
			inputStream.close();
			// For example, a 10-byte file is skipped and an 11-byte file is embedded.
			if (stream.size()<=10)//ficheiros sem conteúdo são ignorados
				return false;
			//converte para base64 byte[]
			String docdata = Base64.encodeBase64String(stream.toByteArray());
			addSubElement(rp,"Ficheiro",docdata);
			root.appendChild(rp);
			return true;
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Cria a lista de tipos de serviços para a fração
	 */
	private void createTipologiaServicosList(){
		// The list is rebuilt from scratch, so repeated exports do not keep adding areas to old
		// buckets.
		tipologiaServicos = new ArrayList<TipologiaServicos>();

		List<SpaceUsageAreas> heatedSpaceUsages = new ArrayList<XmlExporterRecs.SpaceUsageAreas>();
		List<SpaceUsageAreas> notHeatedSpaceUsages = new ArrayList<XmlExporterRecs.SpaceUsageAreas>();
		
		// First pass: total area per usage type, kept separately for principal and non-principal
		// spaces.
		for (AreaElement aelm : m_unit.getUnitSize().getAreaElements()) {
			if (aelm.isPrincipalSpace())
				checkSpaceInSpaceUsagesList(aelm, heatedSpaceUsages);
			else
				checkSpaceInSpaceUsagesList(aelm, notHeatedSpaceUsages);
		}
		
		
		UnitUsageTypeEn principalUsageType = null;
		
		// The principal usage type is the one with the largest principal-space area, and ties keep
		// the first type reached. Only when no principal space has a positive area is the
		// non-principal list searched, with mainArea still at 0.
		double mainArea = 0;
		for (SpaceUsageAreas areas : heatedSpaceUsages) {
			if (areas.area > mainArea){
				mainArea = areas.area;
				principalUsageType = areas.spaceUsageTypeEn;
			}
		}
		
		if (principalUsageType==null){
			for (SpaceUsageAreas areas : notHeatedSpaceUsages) {
				if (areas.area > mainArea){
					mainArea = areas.area;
					principalUsageType = areas.spaceUsageTypeEn;
				}
			}
		}
		
		// Second pass: each space joins the bucket of its usage type, adding its area to the
		// principal or complementary total and adding its volume. A new bucket is flagged as main
		// when its type equals the principal type.
		for (AreaElement aelm : m_unit.getUnitSize().getAreaElements()) {
			boolean found = false;
			TipologiaServicos currentTipologia = null;
			for (TipologiaServicos tipologia : tipologiaServicos) {
				if (tipologia.type == aelm.getUsageType()){
					found = true;
					if (aelm.isPrincipalSpace)
						tipologia.principalArea += aelm.getArea();
					else
						tipologia.complementarArea += aelm.getArea();
					tipologia.volume += aelm.getVolume(false);
					
					currentTipologia = tipologia;
				}
			}
			
			if (!found){
				TipologiaServicos tipologia = new TipologiaServicos();
				tipologia.type = aelm.getUsageType();
				
				if (tipologia.type == principalUsageType)
					tipologia.isTheMainSpace = true;
				
				if (aelm.isPrincipalSpace)
					tipologia.principalArea += aelm.getArea();
				else
					tipologia.complementarArea += aelm.getArea();
				tipologia.volume = aelm.getVolume(false);
				// The ceiling is computed only here, from the first space of the bucket, and later
				// spaces do not change it. For example, 30 m² and 81 m³ give 2.7.
				tipologia.ceiling = tipologia.volume / (tipologia.principalArea+tipologia.complementarArea);
				tipologiaServicos.add(tipologia);
				
				currentTipologia = tipologia;
			}
			currentTipologia.spaceList.add(aelm);
		}
	}
	
	/**
	 * Calcula os valores de consumo de cada uma das tipologia existentes
	 */
	private void calculateTipologiaServicesConsumptions(){
		// The type-A area divides the principal-area split, and the whole unit area divides the
		// other-consumption split.
		double typeAArea = m_unit.getUnitSize().getTypeAArea(false);
		double allArea = m_unit.getArea();
		BaseCalculations results = calculator.getRecsResults();
		
		double totalHeatingConsumption = results.getTotalHeatingConsumption();
		double totalCoolingConsumption = results.getTotalCoolingConsumption();
		double totalVentilationConsumption = results.getTotalVentilationConsumption();
		double totalPumpConsumption = results.getTotalPumpConsumption();
		double totalHotWaterConsumption = results.getTotalHWSConsumption();
		double totalDHumidificationConsumption = results.getTotalDHumidificationConsumption();
		double totalTEquipmentConsumption = results.getTotalTEquipmentConsumption();
		double totalPoolConsumption = results.getTotalPoolConsumption();
		
		double othersCons = totalPoolConsumption + totalDHumidificationConsumption + totalTEquipmentConsumption;
		
		for (TipologiaServicos tipologia : tipologiaServicos) {
			tipologia.illuminationConsumption = 0;
			for (AreaElement areaElement : tipologia.spaceList) {
				// Illumination is summed per space and divided by 1000. Only the main bucket then
				// adds the pontual and external illumination.
				tipologia.illuminationConsumption += m_unit.getUnitSize().getTotalYearIlluminationConsumptionForSpace(false, areaElement) / 1000.0;
			}
			
			//a iluminação pontual e exterior é atribuída uma única vez à tipologia principal
			if (tipologia.isTheMainSpace)
				tipologia.illuminationConsumption += m_unit.getUnitSize().getPontualAndExternalIlluminationConsumption() / 1000.0;
			
			// relation is this bucket's share of the type-A area. For example, a principal area of
			// 50 out of 200 gives 0.25, so a heating total of 8000 yields 2000.
			double relation = tipologia.principalArea / typeAArea;
			
			tipologia.heatingConsumption = totalHeatingConsumption * relation;
			tipologia.coolingConsumption = totalCoolingConsumption * relation;
			tipologia.hotWaterConsumption = totalHotWaterConsumption * relation;
			tipologia.ventilationConsumption = totalVentilationConsumption * relation;
			tipologia.pumpConsumption = totalPumpConsumption * relation;
			// Other consumption is split by the whole bucket area over the unit area. For example,
			// 60 of 300 with a total of 600 gives 120.
			tipologia.otherConsumption = othersCons * (tipologia.complementarArea+tipologia.principalArea) / allArea;
			
			tipologia.totalConsumption = tipologia.illuminationConsumption + tipologia.heatingConsumption + tipologia.coolingConsumption + tipologia.hotWaterConsumption + tipologia.ventilationConsumption + tipologia.pumpConsumption + tipologia.otherConsumption;
		}
	}
	
	/**
	 * Acumula a área do espaço na entrada da lista com o mesmo tipo de utilização
	 * @param areaElement
	 * @param list
	 */
	private void checkSpaceInSpaceUsagesList(AreaElement areaElement,List<SpaceUsageAreas> list){
		// Adds the space area to the entry with the same usage type, or appends a new entry. The
		// comparison uses enum identity, so spaces with a null usage type are grouped together.
		boolean found = false;
		for (SpaceUsageAreas spaceUsageArea : list) {
			if (spaceUsageArea.spaceUsageTypeEn==areaElement.getUsageType()){
				spaceUsageArea.area += areaElement.area;
				found = true;
				break;
			}
		}
		
		if (!found){
			SpaceUsageAreas areas = new SpaceUsageAreas();
			areas.area = areaElement.area;
			areas.spaceUsageTypeEn = areaElement.getUsageType();
			list.add(areas);
		}
	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// Progress is indeterminate because the export reports no intermediate steps.
		monitor.beginTask("A exportar xml", IProgressMonitor.UNKNOWN);
		// The calculator must produce the RECS sheets for m_unit before recsData is cached and the
		// document is built.
		calculator = Globals.coreWorker.projectCalculator;
		calculator.createRECSSheets(m_unit);
		recsData = m_unit.getRecsData();
		createDocument();
		monitor.done();
		// Cancellation is checked only after createDocument has finished, so a cancelled run may
		// already have written and validated the file.
		if (monitor.isCanceled())
		      throw new InterruptedException("A exportação do xml foi cancelada");
	}
}
