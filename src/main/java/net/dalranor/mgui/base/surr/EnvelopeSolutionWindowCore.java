/*
 * Drives a window for composing layered envelope solutions from the program's material and
 * solution databases and from the active project's own solution list. It loads both database lists
 * into grouped, alphabetically ordered tree items and pushes them into the window. It keeps one
 * working copy (m_currentSolution) that every edit changes, and a mode plus origin record saying
 * whether that copy came from the project, from the database, or is new. Apply, add-to-project and
 * add-to-database actions write the working copy back, clear the unsaved-changes flag and rebuild
 * the affected tree or table. Database selections are previewed in the window without touching the
 * working copy until the user chooses to edit them.
 */
package net.dalranor.mgui.base.surr;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class EnvelopeSolutionWindowCore 
{
	
	/**
	 * View driven by this class; it is created before the lists are loaded because the load
	 * methods report errors on its shell.
	 */
	private EnvelopeSolutionWindow			m_solutionWindow = null;
	/**
	 * Set by every edit to the working copy and cleared when it is replaced or saved; while set,
	 * switching to another solution asks for confirmation first.
	 */
	boolean									m_solutionChanged = false;
	
	private List<SurroundingMaterial>		m_materialLst = null;
	/**
	 * Material inside the working solution that the user selected; move, remove and thickness
	 * edits act on it.
	 */
	private SurroundingMaterial				m_currentMaterial = null;
	/**
	 * Material selected in the database tree; it is an entry of m_materialLst, so changes to it
	 * are never made in place, only through clones.
	 */
	private SurroundingMaterial				m_currentDbMaterial = null;
	private List<SurroundingSolution>		m_solutionLst = null;
	
	private List<SurroundingSolution>		m_projectSolutionLst = new ArrayList<SurroundingSolution>();
	/**
	 * Working copy under edit; it starts as an empty solution, so the window opens in NEW mode
	 * with something to edit.
	 */
	private SurroundingSolution				m_currentSolution = new SurroundingSolution();
	/**
	 * Database solution being previewed; copy and remove actions read it, and edits start from a
	 * clone of it.
	 */
	private SurroundingSolution				m_currentDbSolution = null;
	/**
	 * The project's own stored object (not a copy), so renaming it changes the project directly.
	 */
	private SurroundingSolution				m_currentProjectSolution = null;
	
	/**
	 * Edition modes: they pick the label in showEditSolution and the target that applyBtnClicked
	 * writes back to.
	 */
	private final int NEW = 0, FROM_PROJECT = 1, FROM_DBASE=2;
	private int m_inEditionType = NEW;
	/**
	 * Group path and name of the database solution the working copy was cloned from, so
	 * applyBtnClicked can look it up again after the list is reloaded.
	 */
	private TreeElementItem					m_originDbElement = null;
	private String							m_originProjElement = null;
	
	/**
	 * Tree entry identified by its group path plus display name; two entries are the same item
	 * only when both match, which updateElementToList and the lookup methods check by hand.
	 */
	class TreeElementItem
	{
		List<String> m_groups = new ArrayList<String>();
		String		 m_name = null;
	}
	private List<TreeElementItem>			m_materialItemLst = new ArrayList<TreeElementItem>();
	private List<TreeElementItem>			m_solutionsItemLst = new ArrayList<TreeElementItem>();
	
	/**
	 * Steps run in order: load both database lists, switch the default locale to Portuguese so the
	 * collator in isFirstBeforeSecond compares group names with Portuguese rules, sort, then
	 * insert the items with nothing selected.
	 */
	public EnvelopeSolutionWindowCore(Shell mainWindow) 
	{	
		m_solutionWindow = new EnvelopeSolutionWindow(mainWindow, this);

		updateMaterialList();
		updateSolutionsList();
		
		// Locale.setDefault changes the default for the whole JVM, not only for this window.
		Locale.setDefault(new Locale("pt"));
		
		m_materialItemLst = orderAlphabetically(m_materialItemLst);
		m_solutionsItemLst = orderAlphabetically(m_solutionsItemLst);
		
		for(TreeElementItem item : m_materialItemLst)
			m_solutionWindow.insertMaterialTreeItem(item, false);
		for(TreeElementItem item : m_solutionsItemLst)
			m_solutionWindow.insertSolutionTreeItem(item, false);
		
		m_solutionWindow.setUpTypeLst();
		// Fills the project table only after the type list is set up in the window.
		updateProjectSolutions();
		
		final Project proj = Globals.coreWorker.getActiveProject();
		// The checkbox mirrors a flag stored on the project; limitThicknessUValueCheckChanged
		// writes it back.
		m_solutionWindow.limitThicknessUValueCheck.setSelection(proj.mLimitITE54UValuesToTables);
	}
	
	public void open()
	{
		m_solutionWindow.open();
	}
	
	/**
	 * Refreshes the label after a project solution is renamed, so it shows the new id.
	 */
	private void updateSolutionLabelView()
	{
		if(m_currentProjectSolution != null)
			m_solutionWindow.setPreVisLabel(" A editar solução do projecto (" + m_currentProjectSolution.getId() + ")");
	}
	
	/**
	 * Opens a project solution for editing, looking it up by id in the active project rather than
	 * in the cached table list. The stored object is kept in m_currentProjectSolution and a clone
	 * becomes the working copy, so edits stay out of the project until applied.
	 */
	void editSolutionFromProject(String solId)
	{
		if(m_solutionChanged)
		{ 
			final String mesg = "A solução em edição foi alterada. Quer perder as alterações ?";
			final int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Alterações", mesg, SWT.NO | SWT.YES);
			 
			if(res != SWT.YES)
				return;
		}
		
		boolean found = false;
		final Project project = Globals.coreWorker.getActiveProject();
		if(project != null)
		{
			final ProjectSolutions psols = project.getSolutions();
			
			final List<SurroundingSolution> solutionsInProject = psols.getSurroundingSolutions();
			nextSolution:
			for(final SurroundingSolution solution : solutionsInProject)
			{
				if(solution.getId().equals(solId))
				{
					// The flag is cleared before the clone is tried; if cloning fails the loop is
					// left with found still false and the not-found warning is shown too.
					m_solutionChanged = false;
					try 
					{
						m_currentProjectSolution = solution;
						m_currentSolution = solution.clone();
						m_currentMaterial = null;
						m_solutionWindow.selectSolType(m_currentSolution.getSoltype());
					} 
					catch (CloneNotSupportedException e) 
					{
						Globals.coreWorker.sendCrashError(e, true);
						break nextSolution;
					}
					found = true;
					
					// solutionSelected runs before the mode is set, but showEditSolution must come
					// after it because it reads m_inEditionType to build the label.
					solutionSelected();
					m_inEditionType = FROM_PROJECT;
					m_originProjElement = solution.getId();
					showEditSolution();
					break;
				}
			}	
		}
		
		if(!found)
		{
			final String mesg = "Não foi possivel encontrar a solução seleccionada.";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Rebuilds the table list grouped as vertical, then lower horizontal, then upper horizontal; a
	 * solution with any other place type is left out. The window gets a reference to the same
	 * list, not a copy.
	 */
	private void updateProjectSolutions()
	{
		final Project project = Globals.coreWorker.getActiveProject();
		if(project != null)
		{
			m_projectSolutionLst = new ArrayList<SurroundingSolution>();
			final ProjectSolutions psols = project.getSolutions();
			final List<SurroundingSolution> solutionsInProject = psols.getSurroundingSolutions();
			for(final SurroundingSolution solution : solutionsInProject)
			{
				if(solution.getType() == SurroundingPlaceTypeEn.VERTICAL)
					m_projectSolutionLst.add(solution);
			}	
			for(final SurroundingSolution solution : solutionsInProject)
			{
				if(solution.getType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					m_projectSolutionLst.add(solution);
			}
			for(final SurroundingSolution solution : solutionsInProject)
			{
				if(solution.getType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
					m_projectSolutionLst.add(solution);
			}
			
			m_solutionWindow.m_projectSolutions = m_projectSolutionLst;
			m_solutionWindow.updateProjectSolutionTable();
			
			// Selects the row again after the rebuild so the current project solution stays
			// highlighted.
			if(m_currentProjectSolution != null)
				m_solutionWindow.selectProjectSolution(m_currentProjectSolution.getId());
		}
	}
	
	/**
	 * Unlike updateMaterialList this does not reset m_solutionsItemLst; reloaded entries that
	 * already exist are skipped by updateElementToList, and removeDbSolutionBtnClicked clears the
	 * list first so removed entries disappear.
	 */
	private void updateSolutionsList()
	{
		try
		{
			m_solutionLst = SurroundingsDBase.getSurroundingSolutionLst(null);
			
			for(final SurroundingSolution solution : m_solutionLst)
			{
				final String name = solution.getName();
				updateElementToList(m_solutionsItemLst, solution.getGroups(), name);
			}
		}
		catch(EUserException e)
		{
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mess);
		}
	}
	
	/**
	 * Starts a fresh item list on each call. The label joins name, unit value, unit code and
	 * thermal value; for example a material "A" with unit value 2.0, unit code kg and CTherm 1.3
	 * gives "A - 2.0 kg - 1.3". getMaterialFromElement rebuilds this same string to find the
	 * material, so both formats must stay identical.
	 */
	private void updateMaterialList()
	{
		try
		{
			m_materialItemLst = new ArrayList<TreeElementItem>();
			m_materialLst = SurroundingsDBase.getSurroundingMaterialsLst(null);
			
			for(final SurroundingMaterial material : m_materialLst)
			{
				final String name = material.getName() + " - " + material.getUnitValue() + " " + material.getUnitCode() +
						" - " + Double.toString(material.getCTherm());
				
				updateElementToList(m_materialItemLst, material.getGroups(), name);
			}
		}
		catch(EUserException e)
		{
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mess);
		}
	}
	
	/**
	 * Points the window's material table at the working copy's own list, so the table shows the
	 * live layers.
	 */
	private void solutionSelected()
	{
		m_solutionWindow.m_solutionMaterialLst = m_currentSolution.getMaterialLst();
		m_solutionWindow.updateTableMaterial();
		writeResults(m_currentSolution);
	}
	
	/**
	 * Adds an item only if no entry has the same group path and name, so repeated loads do not
	 * duplicate tree entries. The item keeps the passed group list reference.
	 */
	private void updateElementToList(List<TreeElementItem> list, List<String> group, String name)
	{
		boolean found = false;
		for(final TreeElementItem titem : list)
		{
			if(titem.m_groups.equals(group) && titem.m_name.equals(name))
			{
				found = true;
				break;
			}
		}
		
		if(!found)
		{
			final TreeElementItem item = new TreeElementItem();
			item.m_groups = group;
			item.m_name = name;
			list.add(item);
		}
	}
	
	/**
	 * Insertion sort on group path only; names are not compared. Each item is placed before the
	 * first existing item it is not after, and equal paths count as "before", so items sharing a
	 * group end up in reverse load order.
	 */
	private List<TreeElementItem> orderAlphabetically(List<TreeElementItem> list)
	{
		final List<TreeElementItem> newList = new ArrayList<TreeElementItem>();
		
		for(final TreeElementItem item : list)
		{
			int ind = 0;
			for(final TreeElementItem existItem : newList)
			{
				if(isFirstBeforeSecond(item.m_groups, existItem.m_groups))
					break;				
				ind++;
			}
			newList.add(ind, item);
		}
		
		return newList;
	}
	
	/**
	 * Compares group paths level by level with a primary-strength collator, which ignores case and
	 * accents. An empty path sorts first, and a path that is a prefix of another sorts first:
	 * ["Paredes"] is before ["Paredes","Ext"], while ["Paredes","Ext"] against ["Paredes"] hits
	 * the size check at index 1 and returns false. Equal paths return true.
	 */
	private boolean isFirstBeforeSecond(List<String> first, List<String> second)
	{
		if(first.isEmpty())
			return true;
		
		if(second.isEmpty())
			return false;
		
		Collator ptCollator = Collator.getInstance(Locale.getDefault());
		ptCollator.setStrength(Collator.PRIMARY);
		
		for(int ind=0; ind<first.size(); ind++)
		{
			if(second.size() == ind)
				return false;

			final String fstr = first.get(ind);
			final String sstr = second.get(ind);
			
			final int res = ptCollator.compare(fstr, sstr);
			if(res < 0)
				return true;
			else if(res > 0)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Takes the first named entry that resolves to a database material; entries without a name are
	 * skipped. If none resolves the description is cleared, but m_currentDbMaterial keeps its
	 * previous value.
	 */
	public void setMaterialSeleccionLst(List<TreeElementItem> selLst)
	{
		for(final TreeElementItem item : selLst)
		{
			if(item.m_name == null)
				continue;
			
			final SurroundingMaterial smat = getMaterialFromElement(item);
			if(smat != null)
			{
				m_currentDbMaterial = smat;
				final String sdes = Globals.coreWorker.getDescription(smat, false);
				m_solutionWindow.setMaterialDescription(sdes);		
				return;
			}
		}
		
		m_solutionWindow.setMaterialDescription("");
	}
	
	/**
	 * The index refers to the working copy's material list, that is, a table row; an index past
	 * the end leaves the selection unchanged.
	 */
	public void setMaterialSelectedFromSolution(int index)
	{
		if(m_currentSolution.getMaterialLst().size() > index)
		{
			final SurroundingMaterial surrsolMat = m_currentSolution.getMaterialLst().get(index);
			m_currentMaterial = surrsolMat;
			final String sdes = Globals.coreWorker.getDescription(surrsolMat, false);
			m_solutionWindow.setMaterialDescription(sdes);		
		}
	}
	
	/**
	 * Finds a material by rebuilding the label from updateMaterialList and comparing it and the
	 * group path.
	 */
	private SurroundingMaterial getMaterialFromElement(TreeElementItem element)
	{
		for(final SurroundingMaterial material : m_materialLst)
		{
			final String name = material.getName() + " - " + material.getUnitValue() + " " + material.getUnitCode() + " - " + 
					Double.toString(material.getCTherm());
			
			if(material.getGroups().equals(element.m_groups) && name.equals(element.m_name))
				return material;
		}
		
		return null;
	}
	
	/**
	 * Solutions are matched by name and group path, not by id.
	 */
	private SurroundingSolution getSolutionFromElement(TreeElementItem element)
	{
		for(final SurroundingSolution solution : m_solutionLst)
		{
			final String name = solution.getName();
			
			if(solution.getGroups().equals(element.m_groups) && name.equals(element.m_name))
				return solution;
		}
		
		return null;
	}
	
	/**
	 * A null list means "add the material selected in the database tree"; otherwise each tree
	 * entry's material is added at the end (index -1) or at the given index. Clones are added, so
	 * later edits in the solution do not reach the database list. The first entry that does not
	 * resolve ends the method: materials already added stay, but the view is not refreshed and the
	 * change flag is not set.
	 */
	void materialAddedToSolution(List<TreeElementItem> addedMatLst, int index)
	{
		if(addedMatLst == null)
		{
			if(m_currentDbMaterial == null)
			{
				final String mesg = "Não possui nenhum material seleccionado na base de dados";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
				return;
			}
			try {
				m_currentSolution.addMaterial(m_currentDbMaterial.clone());
			} catch (CloneNotSupportedException e) { }
		}
		else
		{
			for(final TreeElementItem elmItem : addedMatLst)
			{	
				final SurroundingMaterial material = getMaterialFromElement(elmItem);
				if(material != null)
				{
					try 
					{
						if(index == -1)
							m_currentSolution.addMaterial(material.clone());
						else
							m_currentSolution.addMaterial(material.clone(), index);
						
					} catch (CloneNotSupportedException e) { }
				}
				else
					return;
			}
		}
		
		showEditSolution();
		m_solutionChanged = true;
	}
	
	/**
	 * Each resolved material replaces the layer at index by a clone in the same place. If index is
	 * past the end nothing is replaced, yet the view is still refreshed and the solution marked
	 * changed. An unresolved entry returns at once, as in materialAddedToSolution.
	 */
	void materialReplacedInSolution(List<TreeElementItem> addedMatLst, int index) 
	{
		for(final TreeElementItem elmItem : addedMatLst)
		{	
			final SurroundingMaterial material = getMaterialFromElement(elmItem);
			if(material != null)
			{
				try 
				{
					if(m_currentSolution.getMaterialLst().size() > index)
					{
						m_currentSolution.getMaterialLst().remove(index);
						m_currentSolution.addMaterial(material.clone(), index);
					}
				} catch (CloneNotSupportedException e) { }
			}
			else
				return;
		}
		
		showEditSolution();
		m_solutionChanged = true;
	}
	
	/**
	 * Fills the results area from any solution, working copy or preview. Masses are rounded to two
	 * decimals; thickness is shown unrounded. Upper horizontal solutions show ascending (▲) and
	 * descending (▼) U values for both sides, lower horizontal show ▼, and the rest show ◄ ►. A
	 * null solution clears every field.
	 */
	private void writeResults(SurroundingSolution solution)
	{
		if(solution != null)
		{
			final double totalMass = DMath.roundf(solution.getMass(), 2);
			final double internalMass = DMath.roundf(solution.getInternalMass(), 2);
			final double externalMass = DMath.roundf(solution.getExternalMass(), 2);
			final double thickness = solution.getThickness(true, true);
			final double extU = solution.getExternalU(0, true);
			final double intU = solution.getInternalU(true);
			
			m_solutionWindow.setTotalMassResult(Double.toString(totalMass));
			m_solutionWindow.setInternalMassResult(Double.toString(internalMass));
			m_solutionWindow.setExternalMassResult(Double.toString(externalMass));
			m_solutionWindow.setThickness(Double.toString(thickness));
			
			String icon1 = "◄ ►";
			final String icon2 = "▼";
			String ustr = "";
			if(solution.getType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
			{
				final double extDownU = solution.getDescendingExternalU(0, true);
				final double intDownU = solution.getDescendingInternalU(true);
				icon1 = "▲";
				ustr = String.format("Exterior : %s %.2f %s %.2f (W/m².°C)   Interior : %s %.2f %s %.2f (W/m².°C)",
						icon1, extU, icon2, extDownU, icon1, intU, icon2, intDownU);
			}
			else
			{
				if(solution.getType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					icon1 = icon2;
				ustr = String.format("Exterior : %s %.2f (W/m².°C)   Interior : %s %.2f (W/m².°C)",
						icon1, extU, icon1, intU);
			}
			
			m_solutionWindow.setThermalDataResult(ustr);
			m_solutionWindow.setSolutionTypeResult(solution.getSoltype().toName());
			// The hardcoded-U checkbox is disabled here; showEditSolution enables it again after
			// calling this, so only the working copy can edit it and previews cannot.
			m_solutionWindow.enableHarUCheck(false);
			
			if(solution.getIsUHardcoded())
			{
				m_solutionWindow.selectHarUCheck(true);
				m_solutionWindow.setHarUValue(Double.toString(solution.getHardcodedUValue()));
			}		
			else
			{
				m_solutionWindow.selectHarUCheck(false);
				m_solutionWindow.setHarUValue("");
			}	
		}
		else
		{
			m_solutionWindow.setTotalMassResult("");
			m_solutionWindow.setInternalMassResult("");
			m_solutionWindow.setExternalMassResult("");
			m_solutionWindow.setThickness("");
			m_solutionWindow.setThermalDataResult("");
			m_solutionWindow.setSolutionTypeResult("");
			m_solutionWindow.enableHarUCheck(false);
			m_solutionWindow.setHarUValue("");
			m_solutionWindow.selectHarUCheck(false);
		}
	}
	
	/**
	 * Previews a database solution without touching the working copy: the material table shows the
	 * database solution's own list and the type combo is disabled. An entry with no name only
	 * clears the description.
	 */
	public void setDbSolutionSelected(TreeElementItem dbsol)
	{
		if(dbsol.m_name == null)
			m_solutionWindow.setDescription("");
		else
		{
			final SurroundingSolution solution = getSolutionFromElement(dbsol);
			if(solution != null)
			{		
				m_currentDbSolution = solution;
				
				m_solutionWindow.setBackMaterialPreviewColor(true);
				m_solutionWindow.m_solutionMaterialLst = solution.getMaterialLst();
				m_solutionWindow.updateTableMaterial();
				final String sdes = Globals.coreWorker.getDescription(solution, false);
				m_solutionWindow.setDescription(sdes);
				m_solutionWindow.setResultsTextColor(EnvelopeSolutionWindow.COLOR_FOREGROUND);
				m_solutionWindow.enableSoltypeCombo(false);
				m_solutionWindow.setPreVisLabel(" Pré-visualizar solução da base de dados (" + solution.getName() +")");
				writeResults(solution);
			}
			else
			{
				final String mesg = "Não foi possivel encontrar a solução seleccionada.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
			}
		}
	}
	
	/**
	 * Restores the window to the working copy after a preview or an edit: the table, results,
	 * enabled controls, label and description are all reset from m_currentSolution.
	 */
	void showEditSolution()
	{
		if(m_currentSolution != null)
		{
			m_solutionWindow.setBackMaterialPreviewColor(false);
			m_solutionWindow.m_solutionMaterialLst = m_currentSolution.getMaterialLst();
			m_solutionWindow.updateTableMaterial();
			writeResults(m_currentSolution);
			m_solutionWindow.enableHarUCheck(true);
			m_solutionWindow.setResultsTextColor(EnvelopeSolutionWindow.COLOR_FOREGROUND);
			m_solutionWindow.enableSoltypeCombo(true);
			final String desc = Globals.coreWorker.getDescription(m_currentSolution, false);
			String str = "";
			if(m_inEditionType == NEW)
				str = " A editar nova solução";
			else if(m_inEditionType == FROM_PROJECT)
				str = " A editar solução do projecto (" + m_originProjElement + ")";
			else
				str = " A editar solução da base de dados (" + m_originDbElement.m_name + ")";
				
			m_solutionWindow.setPreVisLabel(str);
			m_solutionWindow.setEditSolutionDescription(desc);
		}
	}
	
	/**
	 * Opens the new-material dialog preset to the selected database material's group, then reloads
	 * and reorders the material tree, selecting the item that matches the returned material's
	 * groups and name.
	 */
	void addMaterialBtnClicked()
	{
		List<String> group = null;
		if(m_currentDbMaterial != null)
			group = m_currentDbMaterial.getGroups();
		final NewMaterialWindow win = new NewMaterialWindow(m_solutionWindow.shell);
		final SurroundingMaterial smat = win.open(null, false, group);
		
		updateMaterialList();
		m_solutionWindow.clearMaterialTree();
		m_materialItemLst = orderAlphabetically(m_materialItemLst);
			
		for(final TreeElementItem item : m_materialItemLst)
		{
			boolean sel = false;
			if(smat != null)
			{
				if(smat.getGroups().equals(item.m_groups) && smat.getName().equals(item.m_name))
					sel = true;
			}
			m_solutionWindow.insertMaterialTreeItem(item, sel);
		}
	}
	
	/**
	 * Starts editing a clone of the previewed database solution, after confirming if unsaved edits
	 * exist. The origin groups and name are recorded so applyBtnClicked can write back to that
	 * database entry.
	 */
	void editSolutionFromDbBtnClicked()
	{
		if(m_currentDbSolution == null)
			return;
		
		if(m_solutionChanged)
		{ 
			String mesg = "Possui em edição uma solução que foi alterada.\nAo editar uma nova solução vai perder a anterior. Tem a certeza que quer continuar?";
			final int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Editar solução", mesg, SWT.NO | SWT.YES);
			 
			if(res != SWT.YES)
				return;
		}
		
		try 
		{
			m_solutionChanged = false;
			m_currentSolution = m_currentDbSolution.clone();
			m_solutionWindow.selectSolType(m_currentSolution.getSoltype());
			m_currentMaterial = null;
			m_inEditionType = FROM_DBASE;
			m_originDbElement = new TreeElementItem();
			m_originDbElement.m_groups = m_currentDbSolution.getGroups();
			m_originDbElement.m_name = m_currentDbSolution.getName();
			showEditSolution();
		} catch (CloneNotSupportedException e) { }
	}
	
	/**
	 * Edits the selected database material in the dialog, then rebuilds the tree.
	 * m_currentDbMaterial becomes the dialog's result, which may be null.
	 */
	void editDbMaterialBtnClicked()
	{
		if(m_currentDbMaterial == null)
		{
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", 
					"Não possui nenhum material da base de dados seleccionado");
			return;
		}
		
		final NewMaterialWindow win = new NewMaterialWindow(m_solutionWindow.shell);
		final SurroundingMaterial smat = win.open(m_currentDbMaterial, false, null);
		
		updateMaterialList();
		m_solutionWindow.clearMaterialTree();
		m_materialItemLst = orderAlphabetically(m_materialItemLst);
		m_currentDbMaterial = smat;
			
		for(final TreeElementItem item : m_materialItemLst)
		{
			boolean sel = false;
			if(smat != null)
			{
				if(smat.getGroups().equals(item.m_groups) && smat.getName().equals(item.m_name))
					sel = true;
			}
			m_solutionWindow.insertMaterialTreeItem(item, sel);
		}
	}
	
	/**
	 * Only user-defined database solutions can be removed; the others get a warning.
	 */
	void removeDbSolutionBtnClicked()
	{
		try 
		{
			if(m_currentDbSolution == null)
				return;
			
			if(m_currentDbSolution.getUserDefined())
			{	
				String str_out = "Tem a certeza que quer eliminar a solução da base de dados do programa ?";
				int reply = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Aviso", str_out, SWT.NO | SWT.YES);
				
				if(reply == SWT.YES)
				{
					// Item to select after removal: the previous one, or the next one if removing the first
					TreeElementItem ssol = null;
					boolean tobreak = false;
					// Worked case with items A, B, C: removing B selects A; removing A sets
					// tobreak, skips A, makes B ssol and stops. This must run before removal,
					// because the removed item is gone after the reload.
					for(TreeElementItem bsol : m_solutionsItemLst)
					{
						if(m_currentDbSolution.getGroups().equals(bsol.m_groups) && m_currentDbSolution.getName().equals(bsol.m_name))
						{
							if(ssol == null)
							{
								tobreak = true;
								continue;
							}
							break;
						}
						else
						{
							ssol = bsol;
							if(tobreak)
								break;
						}
					}
					
					SurroundingsDBase.removeSurroundingSolutionFromDB(m_currentDbSolution, null);
					// Cleared first because updateSolutionsList only appends, so otherwise the
					// removed entry would stay in the tree.
					m_solutionsItemLst.clear();
					updateSolutionsList();
					m_solutionWindow.clearSolutionTree();
					m_solutionsItemLst = orderAlphabetically(m_solutionsItemLst);
					
					for(TreeElementItem item : m_solutionsItemLst)
					{
						boolean sel = false;
						if(ssol != null && ssol.m_groups.equals(item.m_groups) && ssol.m_name.equals(item.m_name))
						{
							sel = true;
						}
						m_solutionWindow.insertSolutionTreeItem(item, sel);
					}
				}
			}
			else
			{
				final String mssg = "A solução é de base do programa.\nNão é possivel eliminar.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mssg);
			}
		}
		catch(EUserException e)
		{
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mess);
		}
	}
	
	/**
	 * Refuses removal while any database solution still uses the material, then confirms and picks
	 * the neighbour to select the same way removeDbSolutionBtnClicked does.
	 */
	void removeDbMaterialBtnClicked()
	{
		try 
		{
			if(m_currentDbMaterial == null)
			{
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", 
						"Não possui nenhum material da base de dados seleccionado");
				return;
			}
			
			if(SurroundingsDBase.materialExistsInSolutions(m_currentDbMaterial, null))
			{
				final String mssg = "Não é possível eliminar o material seleccionado porque faz parte de uma solução.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mssg);
				return;
			}
			
			final String mssg = "Tem a certeza que deseja eliminar o material seleccionado da base de dados ?";
			final int reply = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Eliminar material", mssg, SWT.NO | SWT.YES);
			if(reply != SWT.YES)
				return;
			
			// Item to select after removal: the previous one, or the next one if removing the first
			TreeElementItem ssol = null;
			boolean tobreak = false;
			for(TreeElementItem bsol : m_materialItemLst)
			{
				if(m_currentDbMaterial.getGroups().equals(bsol.m_groups) && m_currentDbMaterial.getName().equals(bsol.m_name))
				{
					if(ssol == null)
					{
						tobreak = true;
						continue;
					}
					break;
				}
				else
				{
					ssol = bsol;
					if(tobreak)
						break;
				}
			}
			
			SurroundingsDBase.removeMaterialFromDB(m_currentDbMaterial, null);
			updateMaterialList();
			m_solutionWindow.clearMaterialTree();
			m_materialItemLst = orderAlphabetically(m_materialItemLst);
				
			for(final TreeElementItem item : m_materialItemLst)
			{
				boolean sel = false;
				if(ssol != null)
				{
					if(ssol.m_groups.equals(item.m_groups) && ssol.m_name.equals(item.m_name))
						sel = true;
				}
				m_solutionWindow.insertMaterialTreeItem(item, sel);
			}
		}
		catch(EUserException e)
		{
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mess);
		}
	}
	
	/**
	 * Removal is blocked while any surrounding in any unit uses this solution, or while a beam,
	 * blind box or column surrounding names this solution's id as its associated thermal-bridge
	 * surrounding. The outer loop stops early only for the first case; if both hold, the in-use
	 * warning is the one shown.
	 */
	void removeSolutionFromProjectBtnClicked()
	{
		if(m_currentProjectSolution != null)
		{
			boolean solution_in_surrounding = false;
			boolean solution_in_association = false;
			final Project project = Globals.coreWorker.getActiveProject();
			final List<Unit> units = project.getUnitLst();
			for(Unit unit : units)
			{
				if(solution_in_surrounding == true)
					break;
				
				final List<Surrounding> surroundings = unit.getSurroundingLst();
				for(Surrounding surr : surroundings)
				{
					if(surr.getSolution() == null)
						continue;
						
					if(surr.getSolution().equals(m_currentProjectSolution))
						solution_in_surrounding = true;
					
					if(surr.getType() != SurroundingTypeEn.BEAM && surr.getType() != SurroundingTypeEn.BLIND_BOX
							&& surr.getType() != SurroundingTypeEn.COLUMN)
						continue;
					
					if(surr.getThermalBridgeAssociatedSurr() == null)
						continue;
					
					if(surr.getThermalBridgeAssociatedSurr().equals(m_currentProjectSolution.getId()))
					{
						solution_in_association = true;
					}	
				}
			}
			
			if(solution_in_surrounding)
			{
				final String mssg = "Já existem envolventes com esta solução.\nNecessita de as eliminar primeiro."; 
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mssg);
				return;
			}
			
			if(solution_in_association)
			{
				final String mssg = "Existem pontes térmicas planas cuja solução da envolvente principal associada é esta.\n" +
						"Necessita de alterar essa associação antes de eliminar a solução.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mssg);
				return;
			}
			
			final String mesg = "Tem a certeza que quer eliminar a solução '" + m_currentProjectSolution.getId() + "' to projecto ?";
			final int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Eliminar solução", mesg, SWT.NO | SWT.YES);
			if(res != SWT.YES)
				return;
			
			final ProjectSolutions psols = Globals.coreWorker.getActiveProject().getSolutions();
			psols.removeSurroundingSolution(m_currentProjectSolution);
			
			// Cleared before the table rebuild so updateProjectSolutions does not try to reselect
			// the removed row.
			m_currentProjectSolution = null;
			updateProjectSolutions();
		}
		else
		{
			final String mssg = "Não possui nenhuma solução do projecto seleccionada";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mssg);
		}
	}
	
	/**
	 * Passes the working copy and the existing project solutions to a dialog that returns the
	 * solution to store. If its id already exists in the project, the user must confirm a
	 * replacement; otherwise it is added. Either way it becomes the current project solution and
	 * the change flag is cleared.
	 */
	void setSolutionToProjectBtnClicked()
	{
		if(m_currentSolution != null)
		{
			final SetProjectSolutionWindow pwin = new SetProjectSolutionWindow(m_solutionWindow.shell);
			final String baseName = m_currentSolution.getId();
			final SurroundingSolution ssol = pwin.open(m_projectSolutionLst, baseName, m_currentSolution);
			
			if(ssol != null)
			{
				final Project project = Globals.coreWorker.getActiveProject();
				final ProjectSolutions psols = project.getSolutions();
				String mesg = "";
				if(psols.getSurroundingSolutionByCode(ssol.getId()) != null)
				{
					mesg = "Tem a certeza que quer substituir a solução do projecto '" + ssol.getId() + "' por esta em edição ?";
					int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Substituir solução", mesg, SWT.NO | SWT.YES);
					if(res != SWT.YES)
						return;
					project.replaceSurroundingSolution(ssol.getId(), ssol);
					mesg = "Solução substituída no projecto";
				}
				else
				{
					project.getSolutions().addSurroundingSolution(ssol);
					mesg = "Solução adicionada ao projecto";
				}
				
				m_currentProjectSolution = ssol;
				m_solutionChanged = false;
				updateProjectSolutions();
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Solução", mesg);
				Globals.coreWorker.setProjectChanged();
			}
		}
		else
		{
			final String mesg = "Não está a editar nenhuma solução";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Saves to the database either the working copy (baseSol null) or a given solution such as the
	 * selected project one, always through a clone handed to the group dialog.
	 */
	void addSolutionToDbBtnClicked(SurroundingSolution baseSol)
	{
		if(m_currentSolution != null)
		{
			SurroundingSolution workSol = null;
			try 
			{
				if(baseSol == null)
					workSol = m_currentSolution.clone();
				else
					workSol = baseSol.clone();
			} catch (CloneNotSupportedException e) { }
			
			// The selected tree path may end in a solution name. With path ["Paredes","Ext","P1"]
			// and previewed solution P1 in ["Paredes","Ext"], the clone takes P1's name and id and
			// the group becomes ["Paredes","Ext"]; if they do not match, the last element is put
			// back and the whole path is used as the group.
			List<String> sgroup = m_solutionWindow.getSelectedDbSolutionGroup();
			if(sgroup.size() > 0 && m_currentDbSolution != null)
			{
				final String lname = sgroup.get(sgroup.size()-1);
				sgroup.remove(sgroup.size()-1);
				if(lname.equals(m_currentDbSolution.getName()) && sgroup.equals(m_currentDbSolution.getGroups()))
				{
					workSol.setName(lname);
					workSol.setId(m_currentDbSolution.getId());
				}
				else
					sgroup.add(lname);
			}
			
			final GroupChooseWindow cWin = new GroupChooseWindow(m_solutionWindow.shell);
			
			final SurroundingSolution sol = cWin.open(workSol, sgroup);
			if(sol != null)
			{
				// Only when saving the working copy does it take the dialog's result; a saved
				// project solution leaves the working copy as it was.
				if(baseSol == null)
					m_currentSolution = sol;
				
				updateSolutionsList();
				m_solutionWindow.clearSolutionTree();
				m_solutionsItemLst = orderAlphabetically(m_solutionsItemLst);
				
				for(final TreeElementItem item : m_solutionsItemLst)
				{
					boolean sel = false;
					if(sol.getGroups().equals(item.m_groups) && sol.getName().equals(item.m_name))
						sel = true;
					
					m_solutionWindow.insertSolutionTreeItem(item, sel);
				}
				
				final String mesg = "Solução inserida na base de dados do programa";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Solução", mesg);
			}
		}
	}
	
	/**
	 * A null material means the one selected in the solution table. The change flag is set only
	 * when the value actually differs, but the view is refreshed in any case.
	 */
	void currentSolutionMaterialThickness(SurroundingMaterial material, double thick)
	{
		if(material == null)
			material = m_currentMaterial;
		
		if(material != null)
		{
			if(material.getThickness() != thick)
			{
				material.setThickness(thick);
				m_solutionChanged = true;
			}
			showEditSolution();
		}
	}
	
	/**
	 * The layer is found by indexOf, so it must still be in the working copy's list. It is moved
	 * one place toward the end, and nothing happens when it is already last.
	 */
	void moveMaterialDown()
	{
		if(m_currentSolution == null || m_currentMaterial == null)
			return;

		final int mpos = m_currentSolution.getMaterialLst().indexOf(m_currentMaterial);
		
		if(mpos != -1 && mpos < m_currentSolution.getMaterialLst().size()-1)
		{
			m_currentSolution.getMaterialLst().remove(m_currentMaterial);
			m_currentSolution.getMaterialLst().add(mpos+1, m_currentMaterial);
			showEditSolution();
			m_solutionChanged = true;
		}
	}
	
	/**
	 * Mirror of moveMaterialDown: nothing happens when the layer is already first.
	 */
	void moveMaterialUp()
	{
		if(m_currentSolution == null || m_currentMaterial == null)
			return;
		
		final int mpos = m_currentSolution.getMaterialLst().indexOf(m_currentMaterial);
		
		if(mpos != -1 && mpos > 0)
		{
			m_currentSolution.getMaterialLst().remove(m_currentMaterial);
			m_currentSolution.getMaterialLst().add(mpos-1, m_currentMaterial);
			showEditSolution();
			m_solutionChanged = true;
		}
	}
	
	void removeSelectedMaterialFromSolution()
	{
		if(m_currentMaterial != null)
		{
			final String mesg = "Tem a certeza que quer remover o material seleccionado da solução em edição ?";
			final int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Remover material", mesg, SWT.NO | SWT.YES);
			if(res == SWT.YES)
			{
				m_currentSolution.getMaterialLst().remove(m_currentMaterial);
				m_currentMaterial = null;
				showEditSolution();
				m_solutionChanged = true;
			}
		}
		else
		{
			final String mesg = "Não possui nenhum material da solução seleccionado.";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
		}
	}
	
	/**
	 * The text dialog returns null on cancel. An unchanged text returns without setting the change
	 * flag.
	 */
	void solutionDescriptionEdited()
	{
		if(m_currentSolution != null)
		{
			final TextDefinitionWindow win = new TextDefinitionWindow(m_solutionWindow.shell);
			
			final String result = win.open(ComponentDescEn.SURROUNDING_SOLUTION.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, 
					m_currentSolution.getDescription(), m_currentSolution);
			
			if(result != null)
			{
				if(result.equals(m_currentSolution.getDescription()))
					return;
				m_currentSolution.setDescription(result);
				final String sdes = Globals.coreWorker.getDescription(m_currentSolution, false);
				m_solutionWindow.setEditSolutionDescription(sdes);
				m_solutionChanged = true;
			}	
		}
		else
		{
			final String mesg = "Nenhuma solução seleccionada.";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
		}
	}
	
	/**
	 * A name that SurroundingSolutionTypeEn.fromName does not recognise is ignored. The place type
	 * follows the solution type and falls back to VERTICAL when the type maps to none. Only the
	 * table and results are refreshed, not the label.
	 */
	void solutionTypeComboChanged(String choose)
	{	
		final SurroundingSolutionTypeEn solt = SurroundingSolutionTypeEn.fromName(choose);
		if(solt != null && m_currentSolution != null)
		{
			m_currentSolution.setSoltype(solt);
			if(m_currentSolution.getSoltype().toPlaceType() != null)
				m_currentSolution.setType(solt.toPlaceType());
			else
				m_currentSolution.setType(SurroundingPlaceTypeEn.VERTICAL);
			
			m_solutionWindow.updateTableMaterial();
			writeResults(m_currentSolution);
			m_solutionChanged = true;
		}
	}
	
	/**
	 * Renames the selected project solution in place. The new id is rejected when empty, longer
	 * than 30 characters (31 fails, 30 passes), or equal to the id of another project solution; an
	 * unchanged id returns silently.
	 */
	void changeCurrentProjSolId(String newId)
	{
		if(m_currentProjectSolution != null)
		{
			String mesg = "";
			
			if(newId.isEmpty())
			{
				mesg = "A designação da solução não pode ser vazia.";
			}
			else if(newId.equals(m_currentProjectSolution.getId()))
				return;
			else if(newId.length() > 30)
			{
				mesg = "A designação não pode ter mais de 30 caracteres.";
			}
			else
			{
				for(SurroundingSolution sol : m_projectSolutionLst)
				{
					if(sol.equals(m_currentProjectSolution))
						continue;
					
					if(sol.getId().equals(newId))
					{
						mesg = "Já existe uma solução com essa designação.";
						break;
					}
				}
			}
			
			if(!mesg.isEmpty())
			{
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", mesg);
				return;
			}	
			
			// The working copy is renamed too when it was opened from this project solution, so a
			// later apply still finds it under the new id.
			if(m_inEditionType == FROM_PROJECT && m_currentProjectSolution.getId().equals(m_currentSolution.getId()))
				m_currentSolution.setId(newId);
			m_currentProjectSolution.setId(newId);
			updateSolutionLabelView();
		}
	}
	
	/**
	 * Toggles a fixed U value on the working copy; the field shows the stored value when on and is
	 * emptied when off.
	 */
	public void setUIsHardcoded(boolean hardcoded)
	{
		if(m_currentSolution != null)
		{
			m_currentSolution.setIsUHardcoded(hardcoded);
			m_solutionWindow.enableHarUEdit(hardcoded);
			if(hardcoded)
				m_solutionWindow.setHarUValue(Double.toString(m_currentSolution.getHardcodedUValue()));
			else
				m_solutionWindow.setHarUValue("");
			writeResults(m_currentSolution);
			m_solutionChanged = true;
		}
	}
	
	public void setHardcodedU(String value)
	{
		if(m_currentSolution != null)
		{
			// The test !(fvalue > 0) rejects zero, negative values and NaN; an accepted value also
			// sets the solution's position to EXTERNAL.
			final double fvalue = DMath.toDouble(value);
			if(!(fvalue > 0))
			{
				final String msg = "O valor do U necessita de ser superior a 0.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", msg);
				return;
			}
			m_currentSolution.setHardcodedUValue(fvalue);
			m_currentSolution.setPosition(SurroundingPlacePosEn.EXTERNAL);
			writeResults(m_currentSolution);
			m_solutionChanged = true;
		}
	}
	
	/**
	 * Writes the working copy back to where it came from. In project mode it replaces the project
	 * entry with the same id; in database mode it replaces the original entry found through
	 * m_originDbElement. New solutions cannot be applied.
	 */
	void applyBtnClicked()
	{
		if(m_currentSolution != null)
		{
			if(m_inEditionType == FROM_PROJECT)
			{
				final String baseName = m_currentSolution.getId();
				String msg = "Tem a certeza que quer actualizar a solução do projecto '" + baseName + "' ?";
				int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Actualizar solução", msg, SWT.NO | SWT.YES);
				if(res != SWT.YES)
					return;
				
				final Project project = Globals.coreWorker.getActiveProject();
				project.replaceSurroundingSolution(m_currentSolution.getId(), m_currentSolution);
				// The stored project pointer is moved to the object now held by the project.
				if(m_currentProjectSolution != null && m_currentProjectSolution.getId().equals(m_currentSolution.getId()))
					m_currentProjectSolution = m_currentSolution;
				
				try 
				{
					// The working copy is cloned again so further edits do not change the object
					// just stored in the project.
					m_currentSolution = m_currentSolution.clone();
				} catch (CloneNotSupportedException e) { }
				m_solutionChanged = false;
				updateProjectSolutions();
				final String mesg = "Solução actualizada no projecto.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Solução", mesg);
				Globals.coreWorker.setProjectChanged();
			}
			else if(m_inEditionType == FROM_DBASE)
			{
				final String msg = "Tem a certeza que quer actualizar a solução da base de dados '" + m_originDbElement.m_name + "' ?";
				int res = GUIAux.showQuestionMessage(m_solutionWindow.shell, "Actualizar solução", msg, SWT.NO | SWT.YES);
				if(res != SWT.YES)
					return;
				
				// If the original database entry can no longer be found, nothing is saved and no
				// message is shown.
				final SurroundingSolution solution = getSolutionFromElement(m_originDbElement);
				if(solution != null)
				{
					try
					{
						SurroundingsDBase.replaceSurroundingSolutionInDB(solution, m_currentSolution, null);
						
						final String mesg = "Solução actualizada na base de dados do programa.";
						GUIAux.showWarningMessage(m_solutionWindow.shell, "Solução", mesg);
						
						updateSolutionsList();
						m_solutionWindow.clearSolutionTree();
						m_solutionsItemLst = orderAlphabetically(m_solutionsItemLst);
						
						for(TreeElementItem item : m_solutionsItemLst)
						{
							boolean sel = false;
							if(m_currentSolution.getGroups().equals(item.m_groups) && m_currentSolution.getName().equals(item.m_name))
								sel = true;
							m_solutionWindow.insertSolutionTreeItem(item, sel);
						}
						
						try 
						{
							// As in the project branch, the stored object is detached from further
							// edits by cloning.
							m_currentSolution = m_currentSolution.clone();
						} catch (CloneNotSupportedException e) { }
					}
					catch(EUserException e)
					{
						Globals.coreWorker.sendCrashError(e, true);
						GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", "Erro:\n" + e.getMessage());
					}
				}
			}
			else
			{
				final String msg = "Não está a editar nenhuma solução da base de dados ou do projecto.";
				GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", msg);
			}
		}
		else
		{
			final String msg = "Não está a editar nenhuma solução";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", msg);
		}
	}
	
	/**
	 * The copy uses the source id as its base name, so copying "PE1" yields "PE11" if "PE11" is
	 * free.
	 */
	void copyProjectSolutionBtnClicked()
	{
		if(m_currentProjectSolution != null)
			newProjectSolutionBtnClicked(m_currentProjectSolution, m_currentProjectSolution.getId());
		else
		{
			final String msg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", msg);
		}
	}
	
	/**
	 * Adds a new project solution, empty or cloned from bsol. The id is made unique by appending a
	 * counter: with "Nova solução" and "Nova solução1" taken, the new id is "Nova solução2". It is
	 * then opened for editing; if the user declines to discard unsaved edits there, the solution
	 * stays added but is not opened.
	 */
	void newProjectSolutionBtnClicked(SurroundingSolution bsol, String bname)
	{
		Project project = Globals.coreWorker.getActiveProject();
		if(project != null)
		{
			SurroundingSolution sol = new SurroundingSolution(); 
			if(bsol != null)
				try 
				{
					sol = bsol.clone();
				} catch (CloneNotSupportedException e) { }
			
			List<SurroundingSolution> solLst = project.getSolutions().getSurroundingSolutions();
			String baseName = "Nova solução";
			if(bname != null)
				baseName = bname;
			
			String name = baseName;
			boolean nameOk = false;
			int cnt = 0;
			while(!nameOk)
			{
				boolean exists = false;
				for(SurroundingSolution solution : solLst)
				{
					if(solution.getId().equals(name))
					{
						exists = true;
						break;
					}
				}
				if(!exists)
					nameOk = true;
				else
				{
					cnt++;
					name = baseName + cnt;
				}
			}
			
			sol.setId(name);
			project.getSolutions().addSurroundingSolution(sol);
			m_currentProjectSolution = sol;
			m_currentDbSolution = null;
			m_solutionWindow.selectProjectSolution(sol.getId());
			editSolutionFromProject(sol.getId());
			// The table is rebuilt after the edit call because editSolutionFromProject searches
			// the project directly, while the table's list would not include the new solution yet.
			updateProjectSolutions();
			final String mesg = "Nova solução adicionada ao projecto como '" + name + "'";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Nova solução", mesg);
		}	
	}
	
	void copyProjSolToDb()
	{
		if(m_currentProjectSolution != null)
			addSolutionToDbBtnClicked(m_currentProjectSolution);
		else
		{
			final String msg = "Não possui nenhuma solução seleccionada no projecto";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", msg);
		}
	}
	
	void copyDbSolToProject()
	{
		if(m_currentDbSolution != null)
			newProjectSolutionBtnClicked(m_currentDbSolution, m_currentDbSolution.getId());
		else
		{
			final String msg = "Não possui nenhuma solução seleccionada na base de dados do programa";
			GUIAux.showWarningMessage(m_solutionWindow.shell, "Erro", msg);
		}
	}
	
	/**
	 * Falls back to VERTICAL when there is no working copy or it has no place type.
	 */
	public SurroundingPlaceTypeEn getCurrentSolutionType()
	{
		SurroundingPlaceTypeEn type = null;
		if(m_currentSolution != null)
			type = m_currentSolution.getType();
		if(type == null)
			type = SurroundingPlaceTypeEn.VERTICAL;
		return type;
	}
	
	/**
	 * Only a real change updates the project and marks it changed; then the working copy's results
	 * are redrawn.
	 */
	public void limitThicknessUValueCheckChanged(boolean _value)
	{
		final Project project = Globals.coreWorker.getActiveProject();
		
		if(project.mLimitITE54UValuesToTables == _value)
			return;
		
		project.mLimitITE54UValuesToTables = _value;
		
		Globals.coreWorker.setProjectChanged();
		
		writeResults(m_currentSolution);
	}
	
	/**
	 * Reverses the layer orientation of the working copy in place and redraws the whole edit view.
	 */
	public void reverseSolution()
	{
		if(m_currentSolution != null)
		{
			SurroundingKernel.reverseSurroundingSolutionOrientation(m_currentSolution);
			showEditSolution();
			m_solutionChanged = true;
		}
	}
}
