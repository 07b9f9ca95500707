/*
 * Reads the lines of an exported CSV, turns them into keyed records and writes their values into a
 * building project and one of its units. prepareData must run first. Inside it,
 * createReplaceStrings hides quoted text behind placeholder keys, then createDataStrings picks the
 * separator, learns column layouts from the $DADOS_... header lines and groups values into
 * ImporterStrings records in m_importerStrings. createWindowSolutionLst and
 * createSurroundingSolutionLst then list the distinct solution codes for the caller to map.
 * importData copies the project and unit into importer interfaces, lets the ...ToUnitInterface
 * methods fill them from the records, renames solutions and writes both back.
 */
package net.dalranor.utils.importer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mgui.base.models.CSVImportModel;
import net.dalranor.mgui.base.models.CSVImportModel.EnvelopeSolutionModel;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.NearStrings;
import net.dalranor.utils.NearStrings.StringNumberPair;

/**
 * Imports export data from import CSV
 */
public class CSVImporter {
	
	/**
	 * One keyed record: the $-prefixed key token, the values that followed it in file order and,
	 * for table-style keys, the column codes that say what each value position means.
	 */
	private class ImporterStrings
	{
		/**
		 * Key token exactly as it appeared after trimming, e.g. "$JANELA" or "$MORADA"; every
		 * reader compares it with equals, so case matters.
		 */
		public String m_item;
		/**
		 * Values in file order, possibly spread over several lines; it may hold fewer entries than
		 * the column list when a new key started before the record was full.
		 */
		public List<String> m_value = new ArrayList<>();
		/**
		 * For table keys this is the same list object as the matching m_current...ConfigList at
		 * the moment the record started, so value i is read against code i; for any other key it
		 * stays this empty list.
		 */
		public List<String> m_configList = new ArrayList<>();
	}
	
	/**
	 * Receives the building-level data; must be set before importData, which reads it into an
	 * interface first and writes it back last.
	 */
	private Project m_project = null;
	/**
	 * Receives the unit-level data, rooms, envelope, bridges, lighting and ventilation; must be
	 * set before importData, which reads it first and writes it back last.
	 */
	private Unit m_unit = null;
	/**
	 * Lines given to prepareData, then replaced by createReplaceStrings with a new list where each
	 * quoted section is a placeholder key.
	 */
	private List<String> m_data;
	/**
	 * Placeholder key ("#$#0", "#$#1", ...) to the quoted text without its quotes; used when a
	 * value token starts with "#$#".
	 */
	private Map<String, String> m_replaceStrings = new HashMap<>();
	/**
	 * Every record that received at least one value, in file order; it is appended to and never
	 * cleared, so each prepareData call adds to the records already held.
	 */
	private List<ImporterStrings> m_importerStrings = new ArrayList<>();
	/**
	 * Column codes from the latest $DADOS_DIVISAO line; each such header line installs a new list,
	 * so records started before it keep the layout they were created with.
	 */
	private List<String> m_currentRoomConfigList = new ArrayList<>();
	/**
	 * Column codes from the latest $DADOS_JANELAS line, attached to $JANELA records.
	 */
	private List<String> m_currentWindowConfigList = new ArrayList<>();
	/**
	 * Column codes from the latest $DADOS_ENVOLVENTES line, attached to $ENVOLVENTE records.
	 */
	private List<String> m_currentSurroundingConfigList = new ArrayList<>();
	/**
	 * Column codes from the latest $DADOS_PTLS line, attached to $PTL records.
	 */
	private List<String> m_currentLtbConfigList = new ArrayList<>();
	/**
	 * Column codes from the latest $DADOS_ENUS line, attached to $ENU records.
	 */
	private List<String> m_currentNhspaceConfigList = new ArrayList<>();
	/**
	 * Column codes from the latest $VENT_CONDUTAS line, attached to $CONDUTA records.
	 */
	private List<String> m_currentVentilationDuctConfigList = new ArrayList<>();
	/**
	 * Column codes from the latest $DADOS_ILUMINACAO line, attached to $LAMPADA records.
	 */
	private List<String> m_currentIluminationConfigList = new ArrayList<>();
	
	
	
	public void setProject(Project _project)
	{
		m_project = _project;
	}
	
	public void setFraction(Unit _unit)
	{
		m_unit = _unit;
	}
	
	/**
	 * Pre-process data to import.
	 * @param _data Lines to import .csv files
	 */
	public void prepareData(List<String> _data)
	{
		// The list passed in is only read: createReplaceStrings builds a new list for m_data, and
		// createDataStrings appends the parsed records to m_importerStrings.
		m_data = _data;
		createDataStrings();
	}

	/**
	 * Fills CSVImportModel item with the unique names of the
	 * solutions.
	 * @param _importModel Model to fill
	 */
	public void createWindowSolutionLst(CSVImportModel _importModel)
	{
		// Builds one model per distinct window solution code, in the order the codes first appear;
		// the result replaces whatever window list the model held before.
		List<EnvelopeSolutionModel> winLst = new ArrayList<>();
		
		//Window solutions
		for (ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$JANELA"))
				{
					// The position of $SOLUCAO in the record's column list is also the position of
					// the solution code among its values; a record whose layout lacks that column,
					// or whose values stop before it, contributes nothing. Example: columns
					// $NOME,$SOLUCAO with values J1,S3 give index 1 and collect S3.
					int index = -1;
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						String skey = importerstr.m_configList.get(i);
						if(skey.equals("$SOLUCAO"))
						{
							index = i;
							break;
						}
					}
					
					if(index != -1)
					{
						if(importerstr.m_value.size() > index)
						{
							String solCode = importerstr.m_value.get(index);
							//Only add if does not exist
							boolean exists = false;
							for(EnvelopeSolutionModel item : winLst)
							{
								if(item.getCsvSolutionName().equals(solCode))
								{
									exists = true;
									break;
								}
							}
							if(!exists)
							{
								// EnvelopeSolutionModel is an inner class, so each entry is
								// created through the import model that will hold it.
								EnvelopeSolutionModel model = _importModel.new EnvelopeSolutionModel();
								model.setCsvSolutionName(solCode);
								winLst.add(model);
							}
						}
					}
				}
			}
		}
		
		_importModel.m_windowModel = winLst;
	}
	
	/**
	 * Fills CSVImportModel item with the unique names of the
	 * solutions.
	 * @param _importModel Model to fill
	 */
	public void createSurroundingSolutionLst(CSVImportModel _importModel)
	{
		// Same collection as createWindowSolutionLst but over $ENVOLVENTE records, with a type
		// label attached to each distinct code.
		List<EnvelopeSolutionModel> surrLst = new ArrayList<>();
		
		//surrounding solutions
		for (ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$ENVOLVENTE"))
				{
					// Both column positions are found in one pass; the loop stops as soon as both
					// are known, and either may stay -1 when its column is absent.
					int indexSolution = -1;
					int indexType = -1;
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						String skey = importerstr.m_configList.get(i);
						if(skey.equals("$SOLUCAO"))
						{
							indexSolution = i;
						}
						if(skey.equals("$POSICAO"))
						{
							indexType = i;
						}
						
						if(indexSolution != -1 && indexType != -1) break;
					}
					
					
					if(indexSolution != -1)
					{
						if(importerstr.m_value.size() > indexSolution)
						{
							String solCode = importerstr.m_value.get(indexSolution);
							//Only add if does not exist
							boolean exists = false;
							for(EnvelopeSolutionModel item : surrLst)
							{
								if(item.getCsvSolutionName().equals(solCode))
								{
									exists = true;
									break;
								}
							}
							if(!exists)
							{
								EnvelopeSolutionModel model = _importModel.new EnvelopeSolutionModel();
								// The label comes only from the first record carrying a code;
								// later records with the same code but another $POSICAO do not
								// change it. Only an exact upper-case "PAVIMENTO" or "COBERTURA"
								// replaces the default "Parede", so a value such as "Pav." keeps
								// "Parede", and so does a missing $POSICAO column.
								String typeStr = "Parede";
								if(indexType != -1 && importerstr.m_value.size() > indexType)
								{
									String csvType = importerstr.m_value.get(indexType).toUpperCase();
									if(csvType.equals("PAVIMENTO"))
									{
										typeStr = "Pavimento";
									}
									else if(csvType.equals("COBERTURA"))
									{
										typeStr = "Cobertura";
									}
								}
								model.setCsvSolutionType(typeStr);
								model.setCsvSolutionName(solCode);
								surrLst.add(model);
							}
						}
					}
				}
			}
		}		
		// The surrounding list in the model is replaced, not merged.
		_importModel.m_surroundingModel = surrLst;
	}	
	
	/**
	 * Import everything using the configuration in the model.
	 * @param _model
	 */
	public void importData(CSVImportModel _model)
	{
		// Needs setProject, setFraction and prepareData first, and the model's window and
		// surrounding solution lists filled, since they are read below to rename solution codes.
		// All edits go to these interfaces, and the project and unit only change when
		// fromInterface runs at the end.
		BuildingImporterInterface interf = new BuildingImporterInterface();
		m_project.toInterface(interf);
		
		UnitImporterInterface uinterf = new UnitImporterInterface();
		m_unit.toInterface(uinterf);
		
		//Replace lists?
		if(_model.getImportRoomData() && _model.getImportRoomDataNew())
		{
			// In the "new" mode of a section, the entries already in the unit are dropped before
			// imported ones are appended; otherwise imported entries are added after the existing
			// ones.
			uinterf.m_roomLst.clear();
		}
		if(_model.getImportNHSpacesData() && _model.getImportNHSpacesDataNew())
		{
			uinterf.m_nhspaceLst.clear();
		}
		if(_model.getImportWindowData() && _model.getImportWindowDataNew())
		{
			uinterf.m_windowLst.clear();
		}
		if(_model.getImportSurrData() && _model.getImportSurrDataNew())
		{
			uinterf.m_surroundingLst.clear();
		}
		if(_model.getImportLTBData() && _model.getImportLTBDataNew())
		{
			uinterf.m_ltbLst.clear();;
		}
		if(_model.getImportRoomDataUpdate())
		{
			//Avoid update bed room count
			uinterf.m_bedRoomCount = -1;
		}		
		
		if (_model.getImportProcessData())
		{
			// Building-level keys are read only when process data is selected.
			this.dataToBuildingInterface(interf);			
		}
		
		// Unit-level scalars such as door, inertia, gas, coordinates and unit type are read on
		// every import, whatever the model flags say.
		this.dataToUnitInterface(uinterf);
		
		if(_model.getImportRoomData())
		{
			// Besides adding rooms, this recounts bedrooms unless the update branch above set the
			// -1 marker.
			this.roomsToUnitInterface(uinterf);
		}

		if(_model.getImportNHSpacesData())
		{
			this.nhspacesToUnitInterface(uinterf);
		}
		
		if(_model.getImportWindowData())
		{
			this.windowsToUnitInterface(uinterf);
		}
		if(_model.getImportSurrData())
		{
			this.surroundingsToUnitInterface(uinterf);
		}
		if(_model.getImportLTBData())
		{
			this.ltbsToUnitInterface(uinterf);
		}
		if(_model.getImportIlumData())
		{
			this.iluminationToUnitInterface(uinterf);
		}
		// Ventilation scalars and ducts are imported on every call; the ducts are appended to the
		// unit's existing duct list, which is never cleared here.
		this.ventilationToUnitInterface(uinterf);
		
		//Convert windows solutions
		for(WindowImporterInterface elm : uinterf.m_windowLst)
		{
			// Each window is checked, including those kept from before the import. A window whose
			// code equals a csvSolutionName takes the attrSolutionName chosen for it, and one that
			// matches nothing keeps its code.
			for(EnvelopeSolutionModel wmodel : _model.m_windowModel)
			{
				if(elm.m_solution.equals(wmodel.csvSolutionName))
				{
					elm.m_solution = wmodel.attrSolutionName;
					break;
				}
			}
		}
		//Convert surrounding solutions
		for(SurroundingImporterInterface elm : uinterf.m_surroundingLst)
		{
			// Surrounding solution codes are renamed the same way as window codes, using the
			// model's surrounding list.
			for(EnvelopeSolutionModel smodel : _model.m_surroundingModel)
			{
				if(elm.m_solution.equals(smodel.csvSolutionName))
				{
					elm.m_solution = smodel.attrSolutionName;;
					break;
				}
			}
		}
		
		// Both objects are written back only after every selected section is filled.
		m_project.fromInterface(interf);
		m_unit.fromInterface(uinterf);
	}
	
	
	/**
	 * Creates a new list of lines with each sentence in ""
	 * replaced by #$#n where n is a number. In the replace strings
	 * map #$#n->"string" is stored.
	 */
	void createReplaceStrings()
	{
		// The counter restarts at 0 on each call, so keys from a later call overwrite map entries
		// with the same number from an earlier call.
		int lastItemNumber = 0;
		//Goal code is create a new list of strings back-back
		List<String> changedLst = new ArrayList<>();
		for(String line : m_data)
		{
			// Each pass replaces the first remaining pair of quotes; the loop ends when no opening
			// quote or no closing quote remains, so an unmatched quote stays in the line
			// unchanged.
			boolean finished = false;
			while(!finished)
			{
				int start = line.indexOf("\"");
				if(start != -1)
				{
					int end = line.indexOf("\"", start+1);
					if(end != -1)
					{
						// data keeps both quotes and is what gets replaced, while the stored text
						// drops them. Example: for the line $MORADA,"Rua A, 5" the first pass
						// stores #$#0 -> Rua A, 5 and leaves $MORADA,#$#0, so the comma inside the
						// quotes can no longer split the value.
						String data = line.substring(start, end+1);
						String replacemend = data.substring(1, data.length()-1);
						String key = "#$#" + lastItemNumber++;
						m_replaceStrings.put(key, replacemend);
						// String.replace swaps every identical quoted section in the line at once,
						// so the same quoted text repeated on a line shares one key.
						line = line.replace(data, key);
					}
					else
					{
						finished = true;
					}
				}
				else
				{
					finished = true;
				}				
				
				if(finished)
				{
					// The line is added only once, after its last substitution.
					changedLst.add(line);
				}
			}
		}
		m_data = changedLst;
	}
	
	/**
	 * Stores lines into the member list m_importerStrings
	 */
	void createDataStrings()
	{
		// Placeholders must be in place first, so separators inside quoted text are neither
		// counted nor split on.
		this.createReplaceStrings();
		
		ImporterStrings current = null;
		
		//Character count
		int commaCount = 0;
		// Characters are counted over the whole file, so one separator is used for every line.
		int semicolonCount = 0;
		for(String line : m_data)
		{
			for(int i=0; i<line.length(); ++i)
			{
				char c = line.charAt(i);
				if(c == ',')
				{
					++commaCount;
				}
				else if(c == ';')
				{
					++semicolonCount;
				}
			}
		}
		
		String separatorChar = ",";
		// Semicolon wins only when strictly more frequent; a tie, including a file with neither
		// character, keeps the comma. Example: 40 semicolons against 12 commas from decimal
		// numbers select ";".
		if(semicolonCount > commaCount)
		{
			separatorChar = ";";
		}
		
		for(String line : m_data)
		{
			// split takes a regular expression, but "," and ";" are literal in one. Trailing empty
			// fields are dropped by split, and empty fields in the middle become "" and are
			// skipped below.
			String items[] = line.split(separatorChar);
			// The flags reset on every line, so a header line must list all its column codes on
			// that same line.
			boolean roomListConfiguration = false;
			boolean windowListConfiguration = false;
			boolean surroundingListConfiguration = false;
			boolean ltbListConfiguration = false;
			boolean nhspaceListConfiguration = false;
			boolean ventilationDuctsListConfiguration = false;
			boolean iluminationListConfiguration = false;
			for (String item : items)
			{
				item = item.trim();
				// Header keys are matched by prefix. Each one starts a fresh column list, so
				// records created earlier keep the old list object.
				if(item.startsWith("$DADOS_DIVISAO"))
				{
					roomListConfiguration = true;
					m_currentRoomConfigList = new ArrayList<>();
				}
				else if(item.startsWith("$DADOS_JANELAS"))
				{
					windowListConfiguration = true;
					m_currentWindowConfigList = new ArrayList<>();
				}
				else if(item.startsWith("$DADOS_ENVOLVENTES"))
				{
					surroundingListConfiguration = true;
					m_currentSurroundingConfigList = new ArrayList<>();
				}
				else if(item.startsWith("$DADOS_PTLS"))
				{
					ltbListConfiguration = true;
					m_currentLtbConfigList = new ArrayList<>();
				}
				else if(item.startsWith("$DADOS_ENUS"))
				{
					nhspaceListConfiguration = true;
					m_currentNhspaceConfigList = new ArrayList<>();
				}
				else if(item.startsWith("$VENT_CONDUTAS"))
				{
					ventilationDuctsListConfiguration = true;
					m_currentVentilationDuctConfigList = new ArrayList<>();
				}
				else if(item.startsWith("$DADOS_ILUMINACAO"))
				{
					iluminationListConfiguration = true;
					m_currentIluminationConfigList = new ArrayList<>();
				}
				else if(roomListConfiguration || windowListConfiguration || surroundingListConfiguration || ltbListConfiguration 
						|| nhspaceListConfiguration || ventilationDuctsListConfiguration || iluminationListConfiguration)
					{
						if (roomListConfiguration || windowListConfiguration || surroundingListConfiguration || ltbListConfiguration 
								|| nhspaceListConfiguration || ventilationDuctsListConfiguration || iluminationListConfiguration) 
						{
							// On a header line, each later $ token becomes the next column code of
							// the section opened on that line; any other token on the line is
							// ignored.
							if (item.startsWith("$")) {
								if (roomListConfiguration) {
									m_currentRoomConfigList.add(item);
								}
								else if (windowListConfiguration) {
									m_currentWindowConfigList.add(item);
								}
								else if (surroundingListConfiguration) {
									m_currentSurroundingConfigList.add(item);
								}
								else if (ltbListConfiguration) {
									m_currentLtbConfigList.add(item);
								}
								else if (nhspaceListConfiguration) {
									m_currentNhspaceConfigList.add(item);
								}
								else if (ventilationDuctsListConfiguration) {
									m_currentVentilationDuctConfigList.add(item);
								}
								else if(iluminationListConfiguration)
								{
									m_currentIluminationConfigList.add(item);
								}
							}

							if (item.startsWith("#")) {
							}
						}
					
				}
				else if(item.startsWith("$"))
				{
					// Any other $ token starts a new record and drops the previous one as current,
					// even if it got fewer values than expected.
					current = new ImporterStrings();
					current.m_item = item;
					
					// Table keys take the current column list by reference, so each value position
					// maps to the column code at the same index.
					if(item.equals("$DIVISAO"))
					{
						current.m_configList = m_currentRoomConfigList;
					}
					else if(item.equals("$JANELA"))
					{
						current.m_configList = m_currentWindowConfigList;
					}
					else if(item.equals("$ENVOLVENTE"))
					{
						current.m_configList = m_currentSurroundingConfigList;
					}					
					else if(item.equals("$PTL"))
					{
						current.m_configList = m_currentLtbConfigList;
					}
					else if(item.equals("$ENU"))
					{
						current.m_configList = m_currentNhspaceConfigList;
					}
					else if(item.equals("$CONDUTA"))
					{
						current.m_configList = m_currentVentilationDuctConfigList;
					}
					else if(item.equals("$LAMPADA"))
					{
						current.m_configList = m_currentIluminationConfigList;
					}
					
				}
				else if (!item.isEmpty())
				{
					// A placeholder is swapped back for its quoted text. A token starting with "#"
					// that is not a placeholder is skipped, and so is restored quoted text that
					// itself begins with "#".
					if(item.startsWith("#$#"))
					{
						item = m_replaceStrings.get(item);
					}
					if(!item.startsWith("#"))
					{
						// Values with no open record, before the first key or after a record is
						// full, are dropped.
						if(current != null)
						{
							current.m_value.add(item);
							// A record enters m_importerStrings on its first value, so a key
							// followed by no values never appears there.
							if(current.m_value.size() == 1)
							{
								m_importerStrings.add(current);
							}
							// The record closes once it holds the expected count, so its values
							// may run on over following lines until then. Example:
							// $CODIGO_POSTAL,1000,001 fills both postal parts, while $MORADA,X,Y
							// keeps X and drops Y. With an empty column list the expected count is
							// 0, so a table record closes after its first value.
							if(current.m_value.size() >= itemCountForKey(current.m_item))
							{
								current = null;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Number of items for the given key
	 * @param _key Key to check
	 * @return Number of values expected for the key
	 */
	int itemCountForKey(String _key)
	{
		// Postal codes have two parts, table keys have one value per current column code, and any
		// other key takes a single value. The column lists read here are the same ones just
		// attached to the record being filled.
		if(_key.equals("$CODIGO_POSTAL") || _key.equals("$REQ_CODIGO_POSTAL"))
		{
			return 2;
		}
		else if(_key.equals("$DIVISAO"))
		{
			return m_currentRoomConfigList.size();
		}
		else if(_key.equals("$JANELA"))
		{
			return m_currentWindowConfigList.size();
		}
		else if(_key.equals("$ENVOLVENTE"))
		{
			return m_currentSurroundingConfigList.size();
		}
		else if(_key.equals("$PTL"))
		{
			return m_currentLtbConfigList.size();
		}
		else if(_key.equals("$ENU"))
		{
			return m_currentNhspaceConfigList.size();
		}
		else if(_key.equals("$CONDUTA"))
		{
			return m_currentVentilationDuctConfigList.size();
		}
		else if(_key.equals("$LAMPADA"))
		{
			return m_currentIluminationConfigList.size();
		}
		else
		{
			return 1;
		}
	}
	
	/**
	 * Matching data strings to building.
	 * @param _interface interface fill
	 */
	void dataToBuildingInterface(BuildingImporterInterface _interface)
	{
		// Records are handled in file order. $FREGUESIA only resolves when an earlier $CONCELHO
		// record matched, because it searches that concelho's parishes.
		Concelho concelhoDefined = null;
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			// Apart from the postal codes, only the first value of each record is used.
			if(importerstr.m_value.size() > 0)
			{
				//Tipo de processo
				if(key.equals("$TIPO_PROCESSO"))
				{
					String value = importerstr.m_value.get(0).toUpperCase().trim();
					List<String> possibilities = new ArrayList<>();
					possibilities.add("NOVO");
					possibilities.add("EXISTENTE");
					possibilities.add("GRANDE INTERVENÇÃO");
					// The result of NearStrings.nearString is compared exactly with each
					// candidate; when none is equal, the process type keeps the value read from
					// the project.
					String res = NearStrings.nearString(value.toUpperCase(), possibilities);
					
					if(res.equals("NOVO"))
					{
						_interface.m_processType = ProcessTypeEn.NEW;
					}
					else if(res.equals("EXISTENTE"))
					{
						_interface.m_processType = ProcessTypeEn.EXISTENT;
					}
					else if(res.equals("GRANDE INTERVENÇÃO"))
					{
						_interface.m_processType = ProcessTypeEn.BIG_REMODELIG;
					}

				}
				
				//Ano de construção
				if(key.equals("$ANO_CONSTRUCAO"))
				{
					String value = importerstr.m_value.get(0).toUpperCase().trim();
					// A whole number such as "1985" is stored as it is. Other text is matched to a
					// period and stored as its position from 1 to 10, so "1961 a 1970" gives 4.
					// When the result equals no candidate, -1 is stored.
					int number = getInteger(value, -1);
					if(number == -1)
					{
						List<String> possibilities = new ArrayList<>();
						possibilities.add("ANTES DE 1918");
						possibilities.add("1919 A 1945");
						possibilities.add("1946 A 1960");
						possibilities.add("1961 A 1970");
						possibilities.add("1971 A 1980");
						possibilities.add("1981 A 1990");
						possibilities.add("1991 A 1995");
						possibilities.add("1996 A 2000");
						possibilities.add("2001 A 2005");
						possibilities.add("APÓS 2006");
						String res = NearStrings.nearString(value.toUpperCase(), possibilities);
						if(res.equals("ANTES DE 1918"))
						{
							number = 1;
						}
						else if(res.equals("ANTES DE 1918"))
						{
							number = 1;
						}
						else if(res.equals("1919 A 1945"))
						{
							number = 2;
						}
						else if(res.equals("1946 A 1960"))
						{
							number = 3;
						}
						else if(res.equals("1961 A 1970"))
						{
							number = 4;
						}
						else if(res.equals("1971 A 1980"))
						{
							number = 5;
						}
						else if(res.equals("1981 A 1990"))
						{
							number = 6;
						}
						else if(res.equals("1991 A 1995"))
						{
							number = 7;
						}
						else if(res.equals("1996 A 2000"))
						{
							number = 8;
						}
						else if(res.equals("2001 A 2005"))
						{
							number = 9;
						}
						else if(res.equals("APÓS 2006"))
						{
							number = 10;
						}
						
					}
					_interface.m_constructionYear = number;
				}
				
				//Morada
				if(key.equals("$MORADA"))
				{
					_interface.m_constructionAddress = importerstr.m_value.get(0).trim();
				}
				
				if(key.equals("$CODIGO_POSTAL"))
				{
					// The second postal part is optional; without it the minor code keeps its
					// previous value.
					_interface.m_majorPostalCode = importerstr.m_value.get(0).trim();
					if(importerstr.m_value.size() > 1)
					{
						_interface.m_minorPostalCode = importerstr.m_value.get(1).trim();
					}
				}

				if(key.equals("$LOCALIDADE"))
				{
					_interface.m_place = importerstr.m_value.get(0).trim();
				}
								
				if(key.equals("$CONCELHO"))
				{
					String name = importerstr.m_value.get(0).toUpperCase().trim();
					// Each $CONCELHO record replaces concelhoDefined. When its name matches no
					// database entry, it becomes null, the concelho fields keep their previous
					// values and later $FREGUESIA records are ignored.
					concelhoDefined = concelhoSimilarName(name);
					if(concelhoDefined != null)
					{
						_interface.m_concelho = concelhoDefined.getName();
						_interface.m_concelhoDefined = true;
					}
				}

				if(key.equals("$FREGUESIA"))
				{
					String name = importerstr.m_value.get(0).toUpperCase().trim();
					if(concelhoDefined != null)
					{
						Freguesia freguesia = freguesiaSimilarName(name, concelhoDefined);
						if(freguesia != null)
						{
							_interface.m_freguesia = freguesia.getName();;
						}
					}
				}		
				
				//Exposição
				if(key.equals("$EXPOSICAO"))
				{
					String value = importerstr.m_value.get(0).trim();
					List<String> possibilities = new ArrayList<>();
					possibilities.add("URBANA");
					possibilities.add("1");
					possibilities.add("RURAL OU PERIFÉRICA");
					possibilities.add("2");
					possibilities.add("MUITO EXPOSTA");
					possibilities.add("3");
					// Either the exposure name or its digit 1 to 3 is accepted, and both forms
					// lead to the same constant.
					String res = NearStrings.nearString(value.toUpperCase(), possibilities);
					if(res.equals("1") || res.equals("URBANA"))
					{
						_interface.m_exposure = ExposureEn.URBANA;
					}
					else if(res.equals("2") || res.equals("RURAL OU PERIFÉRICA"))
					{
						_interface.m_exposure = ExposureEn.RURAL_PERIFERICA;
					}
					else if(res.equals("3") || res.equals("MUITO EXPOSTA"))
					{
						_interface.m_exposure = ExposureEn.MUITO_EXPOSTA;
					}					
				}
				
				//Requerente Nome
				if(key.equals("$REQ_NOME"))
				{
					// Owner and expert fields are copied as text after trimming, with no matching.
					_interface.m_ownerName = importerstr.m_value.get(0).trim();
				}

				//Requerente Morada
				if(key.equals("$REQ_ARTERIA"))
				{
					_interface.m_ownerAddressStreet = importerstr.m_value.get(0).trim();
				}

				//Requerente Morada Codigo Postal
				if(key.equals("$REQ_CODIGO_POSTAL"))
				{
					_interface.m_ownerAddressMajorPostalCode = importerstr.m_value.get(0).trim();
					if(importerstr.m_value.size() > 1)
					{
						_interface.m_ownerAddressMinorPostalCode = importerstr.m_value.get(1).trim();
					}
				}

				if(key.equals("$REQ_PORTA"))
				{
					_interface.m_ownerAddressDoor = importerstr.m_value.get(0).trim();
				}

				if(key.equals("$REQ_ALOJAMENTO"))
				{
					_interface.m_ownerAddressFloor = importerstr.m_value.get(0).trim();
				}

				if(key.equals("$REQ_NIF"))
				{
					_interface.m_ownerVat = importerstr.m_value.get(0).trim();
				}
				
				//Perito nome
				if(key.equals("$PERITO_NOME"))
				{
					_interface.m_expertName = importerstr.m_value.get(0).trim();
				}

				//Perito numero
				if(key.equals("$PERITO_NUMERO"))
				{
					_interface.m_expertNumber = importerstr.m_value.get(0).trim();
				}					
				
				if(key.equals("$AAAAAA"))
				{
				}
			} //If size > 0				
		} //For all
	}
	
	/**
	 * Creates unit interface report data from imported data.
	 * @param _interface interface to fill.
	 */
	void dataToUnitInterface(UnitImporterInterface _interface)
	{
		// Only each record's first value is used, trimmed.
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				String value = importerstr.m_value.get(0).trim();
				if(key.equals("$NUMERO_POLICIA"))
				{
					// $NUMERO_POLICIA and $ALOJAMENTO both write the door field, so whichever
					// record comes later in the file wins.
					_interface.m_door = value;
				}
				
				if(key.equals("$ALOJAMENTO"))
				{
					_interface.m_door = value;
				}
				
				if(key.equals("$INERCIA"))
				{
					// A value of "-" or an empty one leaves the inertia unchanged; the same
					// convention holds for gas and unit type below.
					if(value.startsWith("-") || value.isEmpty())
					{
						
					}
					else
					{
						List<String> possibilities = new ArrayList<>();
						possibilities.add("FRACA");
						possibilities.add("MÉDIA");
						possibilities.add("FORTE");
						possibilities.add("1");
						possibilities.add("2");
						possibilities.add("3");
						String res = NearStrings.nearString(value.toUpperCase(), possibilities);
						if(res.equals("FRACA") || res.equals("1"))
						{
							_interface.m_inertia = InertiaEn.WEAK;
						}
						else if(res.equals("MÉDIA") || res.equals("2"))
						{
							_interface.m_inertia = InertiaEn.MEAN;
						}
						else if(res.equals("FORTE") || res.equals("3"))
						{
							_interface.m_inertia = InertiaEn.STRONG;
						}
					}
				}
				
				if(key.equals("$REDE_GAS"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
						
					}
					else
					{
						List<String> possibilities = new ArrayList<>();
						possibilities.add("SEM");
						possibilities.add("NENHUMA");
						possibilities.add("NATURAL");
						possibilities.add("GPL GARRAFA");
						possibilities.add("GPL REDE");
						String res = NearStrings.nearString(value.toUpperCase(), possibilities);
						if(res.equals("SEM") || res.equals("NENHUMA"))
						{
							// "SEM" or "NENHUMA" only clear the gas flag; the gas type keeps its
							// previous value.
							_interface.m_hasNetworkGas = false;
						}
						else if(res.equals("NATURAL"))
						{
							_interface.m_hasNetworkGas = true;
							_interface.m_gasType = NetworkGasTypeEn.NATURAL;
						}
						else if(res.equals("GPL GARRAFA"))
						{
							_interface.m_hasNetworkGas = true;
							_interface.m_gasType = NetworkGasTypeEn.GPL_BOTTLE;
						}
						else if(res.equals("GPL REDE"))
						{
							_interface.m_hasNetworkGas = true;
							_interface.m_gasType = NetworkGasTypeEn.GPL_NETWORK;
						}
					}
				}
				
				if(key.equals("$LATITUDE"))
				{
					_interface.m_latitud = value;
				}
				
				if(key.equals("$LONGITUDE"))
				{
					_interface.m_longitud = value;
				}
				
				if(key.equals("$TIPO_FRACAO"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
						
					}
					else
					{
					
						List<String> possibilities = new ArrayList<>();
						possibilities.add("HABITAÇÃO");
						possibilities.add("SERVIÇOS");
						possibilities.add("COMÉRCIO");
						String res = NearStrings.nearString(value.toUpperCase(), possibilities);
						// Housing maps to EHSC, and services or commerce both map to ESSC; any
						// other result leaves the unit type unchanged.
						if(res.equals("HABITAÇÃO"))
						{
							_interface.m_unitType = UnitTypeEn.EHSC;
						}
						else
						{
							if(res.equals("SERVIÇOS") || res.equals("COMÉRCIO"))
							{
								_interface.m_unitType = UnitTypeEn.ESSC;
							}
						}					
					}
				}
			}
		}
	}
	
	/**
	 * Creates unit rooms list from import data.
	 * @param _interface interface to use.
	 */
	void roomsToUnitInterface(UnitImporterInterface _interface)
	{
		// Counts rooms whose $TIPO resolves to QUARTO across every $DIVISAO record in this import.
		int bedRoomCount = 0;
		
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$DIVISAO"))
				{
					RoomImporterInterface inter = new RoomImporterInterface();
					// Value i is read with column code i. Columns past the end of the values get
					// "", which getDouble turns back into the field's current value.
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
						if(code.equals("$NOME"))
						{
							inter.m_name = value; 
						}
						else if(code.equals("$AREA"))
						{
							if(!value.startsWith("-"))
							{
								// "-" skips the area, and unparsable text also keeps the current
								// value through getDouble.
								inter.m_area = getDouble(value, inter.m_area); 
							}
						}
						else if(code.equals("$PE_DIREITO"))
						{
							inter.m_ceiling = getDouble(value, inter.m_ceiling); 
						}
						else if(code.equals("$TIPO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("QUARTO");
							possibilities.add("PRINCIPAL");
							possibilities.add("OUTRO");
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// QUARTO marks a principal room and counts it as a bedroom, and OUTRO
							// marks it non-principal. Any other result, PRINCIPAL included, marks
							// it principal.
							if(res.equals("QUARTO"))
							{
								inter.m_principal = true;
								++bedRoomCount;
							}
							else
							{
								inter.m_principal = !res.equals("OUTRO");
							}
						}
					}
					
					_interface.m_roomLst.add(inter);					
				}
			}
		}
		
		// The -1 marker from update mode stays in place, so the count gathered here is not stored.
		if(_interface.m_bedRoomCount != -1)
		{
			_interface.m_bedRoomCount = bedRoomCount;
		}
	}
	
	/**
	 * Creates unit non-heated spaces list from import data.
	 * @param _interface interface to use.
	 */
	void nhspacesToUnitInterface(UnitImporterInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$ENU"))
				{
					// One non-heated space per $ENU record, with values read by column position as
					// for rooms.
					NHSpaceImporterInterface inter = new NHSpaceImporterInterface();
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
						if(code.equals("$NOME"))
						{
							inter.m_name = value; 
						}
						else if(code.equals("$BTR"))
						{
							// "-" keeps the current btr, as does unparsable text.
							if(!value.startsWith("-"))
							{
								inter.m_btr = getDouble(value, inter.m_btr);
							}
						}
						else if(code.equals("$TIPO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("OUTRO");
							possibilities.add("MARQUISE");
							possibilities.add("DESVÃO DA COBERTURA");
							possibilities.add("EDIFÍCIO ADJACENTE");
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							if(res.equals("OUTRO"))
							{
								inter.m_spaceType = NHDSpaceTypeEn.OTHER;
							}
							else if(res.equals("MARQUISE"))
							{
								inter.m_spaceType = NHDSpaceTypeEn.PORCH;
							}
							else if(res.equals("DESVÃO DA COBERTURA"))
							{
								inter.m_spaceType = NHDSpaceTypeEn.ATTIC;
							}
							else if(res.equals("EDIFÍCIO ADJACENTE"))
							{
								inter.m_spaceType = NHDSpaceTypeEn.ADJACENT_BUILDING;
							}
						}
					}
					
					_interface.m_nhspaceLst.add(inter);					
				}
			}
		}		
	}


	/**
	 * Creates unit windows list from import data.
	 * @param _interface interface to use.
	 */
	void windowsToUnitInterface(UnitImporterInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$JANELA"))
				{
					// One window per $JANELA record. Fields whose column is absent from the layout
					// keep the values set by WindowImporterInterface.
					WindowImporterInterface inter = new WindowImporterInterface();
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
	
						//default values
						if(code.equals("$NOME"))
						{
							inter.m_name = value;
						}
						else if(code.equals("$ENU"))
						{
							// "-" means the window faces no non-heated space and is stored as an
							// empty name.
							if(value.startsWith("-"))
							{
								inter.m_nhspaceName = "";
							}
							else
							{
								inter.m_nhspaceName = value;
							}
						}						
						else if(code.equals("$ORIENTACAO"))
						{
							String val = value.toUpperCase();
							if(!val.startsWith("-"))
							{
								// Orientation text goes through orientationTextCheck, which falls
								// back to north.
								inter.m_orientation = orientationTextCheck(val.toUpperCase());
							}
						}
						else if(code.equals("$ABERTURA"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("GIRATóRIA");
							possibilities.add("GIRAR");
							possibilities.add("CORRER");
							possibilities.add("FIXA");
							
														
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// Both "GIRATóRIA" and "GIRAR" lead to SWIVEL; a result equal to no
							// candidate leaves the opening unchanged.
							if(res.equals("GIRATóRIA") || res.equals("GIRAR"))
							{
								inter.m_opening = OpeningTypeEn.SWIVEL;
							}
							else if(res.equals("CORRER"))
							{
								inter.m_opening = OpeningTypeEn.RUN;
							}
							else if(res.equals("FIXA"))
							{
								inter.m_opening = OpeningTypeEn.FIXED;
							}
						}					
						else if(code.equals("$PERMEABILIDADE"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("SEM CLASSE");
							possibilities.add("0");
							possibilities.add("CLASSE 1");
							possibilities.add("1");
							possibilities.add("CLASSE 2");
							possibilities.add("2");
							possibilities.add("CLASSE 3");
							possibilities.add("3");
							possibilities.add("CLASSE 4");
							possibilities.add("4");
														
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// The permeability class is accepted as a name or a digit from 0 to 4.
							if(res.equals("SEM CLASSE") || res.equals("0"))
							{
								inter.m_permeability = FrameAirPermeabilityEn.WITHOUT;
							}
							else if(res.equals("CLASSE 1") || res.equals("1"))
							{
								inter.m_permeability = FrameAirPermeabilityEn.CLASS_1;
							}
							else if(res.equals("CLASSE 2") || res.equals("2"))
							{
								inter.m_permeability = FrameAirPermeabilityEn.CLASS_2;
							}
							else if(res.equals("CLASSE 3") || res.equals("3"))
							{
								inter.m_permeability = FrameAirPermeabilityEn.CLASS_3;
							}
							else if(res.equals("CLASSE 4") || res.equals("4"))
							{
								inter.m_permeability = FrameAirPermeabilityEn.CLASS_4;
							}
						}					
						
						
						//Calculable values
						else if(code.equals("$NUMERO_VAOS"))
						{
							// "-" is stored as -1 for count, width, height and area, while
							// unparsable text keeps the current value; depth has no such marker
							// and simply keeps its value on "-".
							if(!value.startsWith("-"))
							{
								inter.m_number = getInteger(value, inter.m_number);
							}
							else
							{
								inter.m_number = -1;
							}
						}
						else if(code.equals("$LARGURA"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_width = getDouble(value, inter.m_width);
							}
							else
							{
								inter.m_width = -1;
							}
						}
						else if(code.equals("$ALTURA"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_height = getDouble(value, inter.m_height);
							}
							else
							{
								inter.m_height = -1;
							}
						}
						else if(code.equals("$AREA"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_area = getDouble(value, inter.m_area);
							}
							else
							{
								inter.m_area = -1;
							}
						}
						else if(code.equals("$PROFUNDIDADE"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_depth = getDouble(value, inter.m_depth);
							} 
						}
						
						//No default
						else if(code.equals("$SOMBREAMENTO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("SEM");
							possibilities.add("NORMAL");
							possibilities.add("FORTE");
														
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// One shading level sets winter and summer to the same constant.
							if(res.equals("SEM"))
							{
								inter.m_shadingWinter = ExistingShadingEn.WITHOUT_SHADING;
								inter.m_shadingSummer = ExistingShadingEn.WITHOUT_SHADING;								
							}
							else if(res.equals("NORMAL"))
							{
								inter.m_shadingWinter = ExistingShadingEn.NORMAL_SHADING;
								inter.m_shadingSummer = ExistingShadingEn.NORMAL_SHADING;								
							}
							else if(res.equals("FORTE"))
							{
								inter.m_shadingWinter = ExistingShadingEn.TIGHTLY_SHADING;
								inter.m_shadingSummer = ExistingShadingEn.TIGHTLY_SHADING;								
							}
						}					
						else if(code.equals("$SOLUCAO"))
						{
							// The raw CSV code is stored here, and importData later replaces it
							// with the solution name chosen in the model.
							inter.m_solution = value;
						}					
						else if(code.equals("$DIVISAO"))
						{
							// "-" leaves the window without an assigned room.
							if(!value.startsWith("-"))
							{
								inter.m_room = value;
							}
						}	
					}
					
					_interface.m_windowLst.add(inter);					
				}
			}
		}
		
	}

	/**
	 * Creates unit surroundings list from import data.
	 * @param _interface interface to use.
	 */
	void surroundingsToUnitInterface(UnitImporterInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$ENVOLVENTE"))
				{
					// One surrounding element per $ENVOLVENTE record, read by column position.
					SurroundingImporterInterface inter = new SurroundingImporterInterface();
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
						
						if(code.equals("$NOME"))
						{
							inter.m_name = value;
						}
						else if(code.equals("$TIPO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("-");
							possibilities.add("CORRENTE");
							possibilities.add("PILAR");
							possibilities.add("VIGA");
							possibilities.add("ESTORE");
							possibilities.add("PORTA");
														
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// "-" is itself a candidate, so a dash resolves to the normal type
							// instead of leaving it unset.
							if(res.equals("CORRENTE") || res.equals("-"))
							{
								inter.m_type = SurroundingTypeEn.NORMAL;
							}
							else if(res.equals("PILAR"))
							{
								inter.m_type = SurroundingTypeEn.COLUMN;
							}
							else if(res.equals("VIGA"))
							{
								inter.m_type = SurroundingTypeEn.BEAM;
							}
							else if(res.equals("ESTORE"))
							{
								inter.m_type = SurroundingTypeEn.BLIND_BOX;
							}
							else if(res.equals("PORTA"))
							{
								inter.m_type = SurroundingTypeEn.DOOR;
							}
						}
						else if(code.equals("$POSICAO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("-");
							possibilities.add("PAREDE");
							possibilities.add("PAVIMENTO");
							possibilities.add("COBERTURA");
														
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// A dash resolves to a vertical wall position, like "PAREDE".
							if(res.equals("PAREDE") || res.equals("-"))
							{
								inter.m_position = SurroundingPlaceTypeEn.VERTICAL;
							}
							else if(res.equals("PAVIMENTO"))
							{
								inter.m_position = SurroundingPlaceTypeEn.LOWER_HORIZONTAL;
							}
							else if(res.equals("COBERTURA"))
							{
								inter.m_position = SurroundingPlaceTypeEn.UPPER_HORIZONTAL;
							}
						}		
						else if(code.equals("$ENU"))
						{
							// "-" means no non-heated space, stored as an empty name.
							if(value.startsWith("-"))
							{
								inter.m_nhspaceName = "";
							}
							else
							{
								inter.m_nhspaceName = value;
							}
						}						
						else if(code.equals("$ORIENTACAO"))
						{
							String val = value.toUpperCase();
							if(!val.startsWith("-"))
							{
								inter.m_orientation = orientationTextCheck(val.toUpperCase());
							}
						}
						
						
						//Calculable values
						else if(code.equals("$NUMERO_PARTES"))
						{
							// "-" marks count, width, height and area as -1, while unparsable text
							// keeps the current value.
							if(!value.startsWith("-"))
							{
								inter.m_number = getInteger(value, inter.m_number);
							}
							else
							{
								inter.m_number = -1;
							}
						}
						else if(code.equals("$LARGURA"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_width = getDouble(value, inter.m_width);
							}
							else
							{
								inter.m_width = -1;
							}
						}
						else if(code.equals("$ALTURA"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_height = getDouble(value, inter.m_height);
							}
							else
							{
								inter.m_height = -1;
							}
						}
						else if(code.equals("$AREA"))
						{
							if(!value.startsWith("-"))
							{
								inter.m_area = getDouble(value, inter.m_area);
							}
							else
							{
								inter.m_area = -1;
							}
						}
						else if(code.equals("$SOMBREAMENTO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("-");
							possibilities.add("SEM");
							possibilities.add("NORMAL");
							possibilities.add("FORTE");
														
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// A dash turns shading off and leaves the seasonal values untouched.
							// Each named level turns shading on and sets winter and summer alike.
							if(res.equals("-"))
							{
								inter.m_considerShading = false;
							}
							else if(res.equals("SEM"))
							{
								inter.m_considerShading = true;
								inter.m_shadingWinter = ExistingShadingEn.WITHOUT_SHADING;
								inter.m_shadingSummer = ExistingShadingEn.WITHOUT_SHADING;								
							}
							else if(res.equals("NORMAL"))
							{
								inter.m_considerShading = true;
								inter.m_shadingWinter = ExistingShadingEn.NORMAL_SHADING;
								inter.m_shadingSummer = ExistingShadingEn.NORMAL_SHADING;								
							}
							else if(res.equals("FORTE"))
							{
								inter.m_considerShading = true;
								inter.m_shadingWinter = ExistingShadingEn.TIGHTLY_SHADING;
								inter.m_shadingSummer = ExistingShadingEn.TIGHTLY_SHADING;								
							}
						}	
						else if(code.equals("$SOLUCAO"))
						{
							// The raw code is stored, and importData renames it after all sections
							// are read.
							inter.m_solution = value;
						}					
					}
					
					_interface.m_surroundingLst.add(inter);					
				}
			}
		}
		
	}
	
	/**
	 * Creates unit linear thermal bridges list from import data.
	 * @param _interface interface to use.
	 */
	void ltbsToUnitInterface(UnitImporterInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$PTL"))
				{
					// One linear thermal bridge per $PTL record, read by column position.
					LTBridgeImporterInterface inter = new LTBridgeImporterInterface();
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
						
						if(code.equals("$NOME"))
						{
							inter.m_name = value;
						}
						else if(code.equals("$TIPO"))
						{
							// Several spellings share one number, and the switch turns that number
							// into the bridge type. Example: "CAIXA DE ESTORES" and "ZONA DA CAIXA
							// DE ESTORES" both give 7. A returned number outside 0 to 7 leaves the
							// type unchanged.
							List<StringNumberPair> possibilities = new ArrayList<>();
							possibilities.add(new StringNumberPair("FACHADAS COM PAVIMENTOS TÉRREOS", 0));
							possibilities.add(new StringNumberPair("FACHADA COM PISO TÉRREO", 0));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO SOBRE O EXTERIOR OU LOCAL NÃO AQUECIDO", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO SOBRE EXTERIOR OU LOCAL NÃO AQUECIDO", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO SOBRE O EXTERIOR OU ENU", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO SOBRE EXTERIOR OU ENU", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO SOBRE ENU", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PISO SOBRE EXTERIOR OU ENU", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PISO SOBRE ENU", 1));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO DE NÍVEL INTERMÉDIO", 2));
							possibilities.add(new StringNumberPair("FACHADA COM PAVIMENTO INTERMÉDIO", 2));
							possibilities.add(new StringNumberPair("FACHADA COM PISO INTERMÉDIO", 2));
							possibilities.add(new StringNumberPair("FACHADA COM VARANDA", 3));
							possibilities.add(new StringNumberPair("FACHADA COM COBERTURA", 4));
							possibilities.add(new StringNumberPair("DUAS PAREDES VERTICAIS EM ÂNGULO SALIENTE", 5));
							possibilities.add(new StringNumberPair("DUAS PAREDES VERTICAIS", 5));
							possibilities.add(new StringNumberPair("FACHADA COM CAIXILHARIA", 6));
							possibilities.add(new StringNumberPair("FACHADA COM CAIXA DE ESTORES", 7));
							possibilities.add(new StringNumberPair("ZONA DA CAIXA DE ESTORES", 7));
							possibilities.add(new StringNumberPair("CAIXA DE ESTORES", 7));
							
														
							int res = NearStrings.nearStringWithPairs(value.toUpperCase(), possibilities);
							switch(res)
							{
							case 0: inter.m_type = TBridgeTypeEn.FACHADA_COM_PAV_TERREO; break;
							case 1: inter.m_type = TBridgeTypeEn.FACHADA_COM_PAV_SOBRE_LNA; break;
							case 2: inter.m_type = TBridgeTypeEn.FACHADA_COM_PAV_INTER; break;
							case 3: inter.m_type = TBridgeTypeEn.FACHADA_COM_VARANDA; break;
							case 4: inter.m_type = TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO; break;
							case 5: inter.m_type = TBridgeTypeEn.DUAS_PAR_VERTICAIS; break;
							case 6: inter.m_type = TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL; break;
							case 7: inter.m_type = TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE; break;
							}
						}
						else if(code.equals("$ENU"))
						{
							// "-" means no non-heated space, stored as an empty name.
							if(value.startsWith("-"))
							{
								inter.m_nhspaceName = "";
							}
							else
							{
								inter.m_nhspaceName = value;
							}
						}						
						//Calculable values
						else if(code.equals("$COMPRIMENTO"))
						{
							// "-" or unparsable text keeps the current length.
							if(!value.startsWith("-"))
							{
								inter.m_lenght = getDouble(value, inter.m_lenght);
							}
						}
					}
					
					_interface.m_ltbLst.add(inter);					
				}
			}
		}
		
	}
	
	/**
	 * Import ventilation specific data.
	 * @param _interface interface to fill
	 */
	void ventilationToUnitInterface(UnitImporterInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				// Every ventilation key is a single-value record, so only the first trimmed value
				// is read. "-" or empty keeps the field's current value.
				String value = importerstr.m_value.get(0).trim();
				if(key.equals("$VENT_DESCRICAO"))
				{
					_interface.m_ventilation.m_description = value;
				}
				else if(key.equals("$VENT_EN15242"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						List<String> possibilities = new ArrayList<>();
						possibilities.add("SIM");
						possibilities.add("NÃO");
						possibilities.add("0");
						possibilities.add("1");
						
						String res = NearStrings.nearString(value.toUpperCase(), possibilities);
						// Yes or no is accepted as the Portuguese word or as 1 or 0.
						if(res.equals("SIM") || res.equals("1"))
						{
							_interface.m_ventilation.m_isEn15242 = true;
						}
						else if(res.equals("NÃO") || res.equals("0"))
						{
							_interface.m_ventilation.m_isEn15242 = false;
						}
					}
				}
				else if(key.equals("$VENT_FACHADAS_EXPOSTAS"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						// Unparsable text keeps the current count, because that count is passed as
						// the default.
						int val = getInteger(value, _interface.m_ventilation.m_exposedFacades);
						_interface.m_ventilation.m_exposedFacades = val;
					}
				}
				else if(key.equals("$VENT_EXISTEM_OBSTACULOS"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						List<String> possibilities = new ArrayList<>();
						possibilities.add("SIM");
						possibilities.add("NÃO");
						possibilities.add("0");
						possibilities.add("1");

						String res = NearStrings.nearString(value.toUpperCase(), possibilities);
						if(res.equals("SIM") || res.equals("1"))
						{
							_interface.m_ventilation.m_existsObstacles = true;
						}
						else if(res.equals("NÃO") || res.equals("0"))
						{
							_interface.m_ventilation.m_existsObstacles = false;
						}
					}
				}
				else if(key.equals("$VENT_OBS_DISTANCIA"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						// Distances, heights, areas and flows keep their current value when the
						// text does not parse, e.g. "abc", and "3,5" is read as 3.5.
						double val = getDouble(value, _interface.m_ventilation.m_distance);
						_interface.m_ventilation.m_distance = val;
					}
				}
				else if(key.equals("$VENT_OBS_ALTURA"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						double val = getDouble(value, _interface.m_ventilation.m_height);
						_interface.m_ventilation.m_height = val;
					}
				}
				else if(key.equals("$VENT_ABERTURAS_FIXAS"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						double val = getDouble(value, _interface.m_ventilation.m_fixedOpeningsArea);
						_interface.m_ventilation.m_fixedOpeningsArea = val;
					}
				}
				else if(key.equals("$VENT_ABERTURAS_2PA"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						double val = getDouble(value, _interface.m_ventilation.m_openings2PaFlow);
						_interface.m_ventilation.m_openings2PaFlow = val;
					}
				}
				else if(key.equals("$VENT_ABERTURAS_10PA"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						double val = getDouble(value, _interface.m_ventilation.m_openings10PaFlow);
						_interface.m_ventilation.m_openings10PaFlow = val;
					}
				}
				else if(key.equals("$VENT_ABERTURAS_20PA"))
				{
					if(value.startsWith("-") || value.isEmpty())
					{
					}
					else
					{
						double val = getDouble(value, _interface.m_ventilation.m_openings20PaFlow);
						_interface.m_ventilation.m_openings20PaFlow = val;
					}
				}				
			}
		}	
		// Ducts are read after the scalars and are appended to the ventilation interface's duct
		// list.
		this.ductToVentilationInterface(_interface.m_ventilation);
	}
	
	/**
	 * Imports data to duct import lists in ventilation.
	 * @param _interface Ventilation interface to fill data.
	 */
	void ductToVentilationInterface(VentilationImportInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$CONDUTA"))
				{
					// DuctImportInterface is an inner class, so each duct is created through the
					// ventilation interface that will hold it.
					VentilationImportInterface.DuctImportInterface inter = _interface.new DuctImportInterface();
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
						
						// "-" or empty leaves a duct field unchanged; otherwise exhaustion sets
						// extraction true and admission sets it false.
						if(code.equals("$TIPO"))
						{
							if(value.startsWith("-") || value.isEmpty())
							{
							}
							else
							{
								List<String> possibilities = new ArrayList<>();
								possibilities.add("EXAUSTÃO");
								possibilities.add("ADMISSÃO");
								
								String res = NearStrings.nearString(value.toUpperCase(), possibilities);
								if(res.equals("EXAUSTÃO"))
								{
									inter.m_extraction = true;
								}
								else if(res.equals("ADMISSÃO"))
								{
									inter.m_extraction = false;
								}
							}
						}
						else if(code.equals("$NUMERO"))
						{
							if(value.startsWith("-") || value.isEmpty())
							{
							}
							else
							{
								// Unparsable text keeps the current duct count.
								int number = getInteger(value, inter.m_number);
								inter.m_number = number;
							}
						}
						else if(code.equals("$PERDA_CARGA"))
						{
							if(value.startsWith("-") || value.isEmpty())
							{
							}
							else
							{
								List<String> possibilities = new ArrayList<>();
								possibilities.add("ALTA");
								possibilities.add("MÉDIA");
								possibilities.add("BAIXA");
								
								// Pressure loss and roof inclination share the same three level
								// words, each mapped to its own enum.
								String res = NearStrings.nearString(value.toUpperCase(), possibilities);;
								if(res.equals("ALTA"))
								{
									inter.m_pressureLoss = DuctPressureLossEn.HIGH;
								}
								else if(res.equals("MÉDIA"))
								{
									inter.m_pressureLoss = DuctPressureLossEn.MEDIUM;
								}
								else if(res.equals("BAIXA"))
								{
									inter.m_pressureLoss = DuctPressureLossEn.LOW;
								}
							}
						}
						else if(code.equals("$ALTURA"))
						{
							if(value.startsWith("-") || value.isEmpty())
							{
							}
							else
							{
								inter.m_ductHeight = getDouble(value, inter.m_ductHeight);
							}							
						}
						else if(code.equals("$INCLINACAO"))
						{
							if(value.startsWith("-") || value.isEmpty())
							{
							}
							else
							{
								List<String> possibilities = new ArrayList<>();
								possibilities.add("ALTA");
								possibilities.add("MÉDIA");
								possibilities.add("BAIXA");
								
								String res = NearStrings.nearString(value.toUpperCase(), possibilities);
								if(res.equals("ALTA"))
								{
									inter.m_roofInclination = RoofInclinationEn.HIGH;
								}
								else if(res.equals("MÉDIA"))
								{
									inter.m_roofInclination = RoofInclinationEn.MEDIUM;
								}
								else if(res.equals("BAIXA"))
								{
									inter.m_roofInclination = RoofInclinationEn.LOW;
								}
							}
						}
					}
					
					_interface.m_ductList.add(inter);					
				}
			}
		}		
	}
	
	/**
	 * Import lamps lists to IluminationImportInterface
	 */
	void iluminationToUnitInterface(UnitImporterInterface _interface)
	{
		for(ImporterStrings importerstr : m_importerStrings)
		{
			String key = importerstr.m_item;
			if(importerstr.m_value.size() > 0)
			{
				if(key.equals("$LAMPADA"))
				{
					// One lamp entry per $LAMPADA record, read by column position; entries are
					// appended and the list is never cleared by importData.
					IluminationImportInterface inter = new IluminationImportInterface();
					for(int i=0; i<importerstr.m_configList.size(); ++i)
					{
						
						String code = importerstr.m_configList.get(i);
						String value = "";
						if(importerstr.m_value.size() > i)
						{
							value = importerstr.m_value.get(i);
						}
						
						if(code.equals("$DIVISAO"))
						{
							inter.m_associatedRoomName = value;
						}
						else if(code.equals("$QUANT"))
						{
							if(!value.startsWith("-"))
							{
								// "-" or unparsable text keeps the current quantity.
								inter.m_quantity = getInteger(value, inter.m_quantity);
							}
						}
						else if(code.equals("$POTENCIA"))
						{
							// There is no dash check here, but "-" does not parse and so keeps the
							// current power.
							inter.m_power = getDouble(value, inter.m_power);
						}
						else if(code.equals("$TIPO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("INCANDESCENTE");
							possibilities.add("FLUORESCENTE");
							// The plain and qualified fluorescent spellings are separate
							// candidates, each with its own bulb type.
							possibilities.add("FLUORESCENTE TUBULAR");
							possibilities.add("FLUORESCENTE COMPACTA");
							possibilities.add("VAPOR DE SÓDIO");
							possibilities.add("VAPOR DE MERCÚRIO");
							possibilities.add("IODETOS METÁLICOS");
							possibilities.add("LEDS");
							possibilities.add("OUTRA");
							
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							if(res.equals("INCANDESCENTE"))
							{
								inter.m_bulbType = BulbTypeEn.INCANDESCENTE;
							}
							else if(res.equals("FLUORESCENTE"))
							{
								inter.m_bulbType = BulbTypeEn.FLUORESCENTE;
							}
							else if(res.equals("FLUORESCENTE TUBULAR"))
							{
								inter.m_bulbType = BulbTypeEn.FLUORESCENTE_TUBULAR;
							}
							else if(res.equals("FLUORESCENTE COMPACTA"))
							{
								inter.m_bulbType = BulbTypeEn.FLUORESCENTE_COMPACTA;
							}
							else if(res.equals("VAPOR DE SÓDIO"))
							{
								inter.m_bulbType = BulbTypeEn.VAPOR_SODIO;
							}
							else if(res.equals("VAPOR DE MERCÚRIO"))
							{
								inter.m_bulbType = BulbTypeEn.VAPOR_MERCURIO;
							}
							else if(res.equals("IODETOS METÁLICOS"))
							{
								inter.m_bulbType = BulbTypeEn.IODETOS_METALICOS;
							}
							else if(res.equals("LEDS"))
							{
								inter.m_bulbType = BulbTypeEn.LEDS;
							}
							else if(res.equals("OUTRA"))
							{
								inter.m_bulbType = BulbTypeEn.OUTRA;
							}
						}
						else if(code.equals("$PERFIL"))
						{
							inter.m_profile = value.trim();
						}
						else if(code.equals("$BALASTRO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("SEM");
							possibilities.add("NÃO IDENTIFICADO");
							possibilities.add("ELECTRÓNICO");
							possibilities.add("COM INFORMAÇÃO");
							
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// Each ballast wording maps to one constant; a result equal to no
							// candidate leaves the ballast unchanged.
							if(res.equals("SEM"))
							{
								inter.m_ballast = BallastTypeEn.NONE;
							}
							else if(res.equals("NÃO IDENTIFICADO"))
							{
								inter.m_ballast = BallastTypeEn.NO_DATA;
							}
							else if(res.equals("ELECTRÓNICO"))
							{
								inter.m_ballast = BallastTypeEn.ELECTRONIC_NO_DATA;
							}
							else if(res.equals("COM INFORMAÇÃO"))
							{
								inter.m_ballast = BallastTypeEn.WITH_DATA;
							}
						}
						else if(code.equals("$FO"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("NENHUM");
							possibilities.add("ESPAÇO");
							possibilities.add("VALOR");
							
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// NENHUM, ESPAÇO and VALOR select none, per-space or other control,
							// and the numeric value comes from $VALOR_FO.
							if(res.equals("NENHUM"))
							{
								inter.m_foType = LigthControlSystemEn.NONE;
							}
							else if(res.equals("ESPAÇO"))
							{
								inter.m_foType = LigthControlSystemEn.BY_SPACE;
							}
							else if(res.equals("VALOR"))
							{
								inter.m_foType = LigthControlSystemEn.OTHER;
							}
						}
						else if(code.equals("$VALOR_FO"))
						{
							// Unparsable text, including "-", keeps the current value.
							inter.m_foValue = getDouble(value, inter.m_foValue);
						}
						else if(code.equals("$FD"))
						{
							List<String> possibilities = new ArrayList<>();
							possibilities.add("NENHUM");
							possibilities.add("ESPAÇO");
							possibilities.add("VALOR");
							
							String res = NearStrings.nearString(value.toUpperCase(), possibilities);
							// $FD uses the same three words and mapping as $FO, applied to the fd
							// fields.
							if(res.equals("NENHUM"))
							{
								inter.m_fdType = LigthControlSystemEn.NONE;
							}
							else if(res.equals("ESPAÇO"))
							{
								inter.m_fdType = LigthControlSystemEn.BY_SPACE;
							}
							else if(res.equals("VALOR"))
							{
								inter.m_fdType = LigthControlSystemEn.OTHER;
							}
						}
						else if(code.equals("$VALOR_FD"))
						{
							inter.m_fdValue = getDouble(value, inter.m_fdValue);
						}
					}
					
					_interface.m_iluminationLst.add(inter);					
				}
			}
		}		
	}
	
	

	///////////// Import data getters
	private double getDouble(String _text, double _default)
	{
		// A comma becomes the decimal point before parsing, so "2,5" gives 2.5. Text with a
		// thousands separator such as "1.234,5" becomes "1.234.5" and, like "", "-" or words,
		// returns _default.
		try {
			// Replace user , with program . decimal separator when necessary
			_text = _text.replace(",", ".");
			return Double.parseDouble(_text);
		} catch (NumberFormatException e) {
			return _default;
		}
	}

	private int getInteger(String _text, int _default) {
		// Only plain whole numbers parse: "12" gives 12, while "12,0" becomes "12.0" and returns
		// _default, as do "-" and "".
		try {
			// Replace user , with program . decimal separator when necessary
			_text = _text.replace(",", ".");
			return Integer.parseInt(_text);
		} catch (NumberFormatException e) {
			return _default;
		}
	}
	
	private Concelho concelhoSimilarName(String _value)
	{
		// Candidates are all concelho names in upper case; the concelho returned is the first
		// whose upper-cased name equals the NearStrings result, or null when none does.
		List<String> possibilities = new ArrayList<>();
		List<Concelho> clst = new ArrayList<>();
		try {
			// If loading throws, the error is printed and the method goes on with an empty list.
			clst = ClimaDBase.getConcelhoLst(null);
		} catch (EUserException e) {
			e.printStackTrace();
		}
		for (Concelho item : clst) {
			possibilities.add(item.getName().toUpperCase());
		}
		String cname = NearStrings.nearString(_value.toUpperCase(), possibilities);
		
		for (Concelho item : clst) {
			if (item.getName().toUpperCase().equals(cname)) {
				return item;
			}
		}
		return null;
	}	
	
	private Freguesia freguesiaSimilarName(String _value, Concelho _concelho) {
		// Matches against the parishes of the given concelho only, in upper case; it returns the
		// first equal name or null.
		List<String> possibilities = new ArrayList<>();
		for (Freguesia item : _concelho.getFreguesiasLst()) {
			possibilities.add(item.getName().toUpperCase());
		}
		String cname = NearStrings.nearString(_value.toUpperCase(), possibilities);

		for (Freguesia item : _concelho.getFreguesiasLst()) {
			if (item.getName().toUpperCase().equals(cname)) {
				return item;
			}
		}
		return null;
	}	
	
	
	/**
	 * Adjust roof orientations from string data.
	 * 
	 * @param _value Text data to check
	 * @return Orientation enum matching data
	 */
	private OrientationEn orientationTextCheck(String _value) {
		// Possible solutions, TODO: Add more
		List<String> possibilities = new ArrayList<>();
		// Portuguese and English abbreviations are both listed, so "SO" and "SW" give SW, and "O"
		// and "W" give W. Three spellings of horizontal give HOR.
		possibilities.add("N");
		possibilities.add("NORTE");
		possibilities.add("NE");
		possibilities.add("NORDESTE");
		possibilities.add("NORESTE");
		possibilities.add("E");
		possibilities.add("ESTE");
		possibilities.add("SE");
		possibilities.add("SUESTE");
		possibilities.add("SUDESTE");
		possibilities.add("S");
		possibilities.add("SUL");
		possibilities.add("SW");
		possibilities.add("SO");
		possibilities.add("SUDOESTE");
		possibilities.add("W");
		possibilities.add("O");
		possibilities.add("OESTE");
		possibilities.add("NW");
		possibilities.add("NO");
		possibilities.add("NOROESTE");
		possibilities.add("HORIZONTAL");
		possibilities.add("HOR");
		possibilities.add("H");

		// The text is upper-cased again here, so callers may pass it in any case.
		String res = NearStrings.nearString(_value.toUpperCase(), possibilities);
		if (res.equals("N") || res.equals("NORTE")) {
			return OrientationEn.N;
		} else if (res.equals("NE") || res.equals("NORDESTE") || res.equals("NORESTE")) {
			return OrientationEn.NE;
		} else if (res.equals("E") || res.equals("ESTE")) {
			return OrientationEn.E;
		} else if (res.equals("SE") || res.equals("SUDESTE") || res.equals("SUESTE")) {
			return OrientationEn.SE;
		} else if (res.equals("S") || res.equals("SUL")) {
			return OrientationEn.S;
		} else if (res.equals("SW") || res.equals("SO") || res.equals("SUDOESTE")) {
			return OrientationEn.SW;
		} else if (res.equals("W") || res.equals("O") || res.equals("OESTE")) {
			return OrientationEn.W;
		} else if (res.equals("NW") || res.equals("NO") || res.equals("NOROESTE")) {
			return OrientationEn.NW;
		} else if (res.equals("H") || res.equals("HOR") || res.equals("HORIZONTAL")) {
			return OrientationEn.HOR;
		}

		// No match, fall back to north
		return OrientationEn.N;
	}	
}
