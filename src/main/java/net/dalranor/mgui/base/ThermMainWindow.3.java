package net.dalranor.mgui.base;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ThermMainWindow extends Shell
{

	class VirtualMenuItem
	{
		String mMenuName;
		String[] mPages;

		private VirtualMenuItem(final String aMenuName, final String[] aPages)
		{
			mMenuName	= aMenuName;
			mPages		= aPages;
		}
	};

	private final List<VirtualMenuItem> mDescriptiveMenus	= new ArrayList<>();
	private final List<VirtualMenuItem> mSheetMenus			= new ArrayList<>();

	private boolean mShowImportFromDendrawOption = false;
	private TreeItem ventItem = null;

    private Menu menuC_lculo;
	private Menu menuMemory;
	private Menu menuSheets;
    private Tree compPanel;

	private void createBaseTreeItems()
	{
		Unit frac = Globals.coreWorker.getCurrentUnit();

		// Skips the rebuild when the tree already matches the current unit type. The "Perfis de
		// utilização" node is added only for ESSC units, so its presence tells which variant is on
		// screen. With no current unit, or an empty tree, the code always rebuilds.
		if (compPanel.getItemCount() > 0 && frac != null)
		{
			boolean isRecsTreeShown = false;
			for (TreeItem item : compPanel.getItems())
			{
				// The match is by exact visible text. Renaming the node added for ESSC units below
				// would break this check and force a rebuild on every call.
				if (item.getText(0).equals("Perfis de utilização"))
				{
					isRecsTreeShown = true;
					break;
				}
			}

			// An EHSC unit with no usage-profile node means the tree is already the EHSC variant,
			// so it is left as is.
			if (frac.getUnitType() == UnitTypeEn.EHSC && !isRecsTreeShown)
			{
				//window is REH editor and the tree is REH editor tree
				return;
			}

			// An ESSC unit with the usage-profile node means the tree is already the ESSC variant.
			// Any other type, or a mismatch, falls through to a rebuild.
			if (frac.getUnitType() == UnitTypeEn.ESSC && isRecsTreeShown)
			{
				//window is RECS editor and the tree is RECS editor tree
				return;
			}
		}

		// Rebuilds the whole tree from scratch, so any selection or expansion state held by the
		// previous items is lost here.
		compPanel.removeAll();

		TreeItem ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Espaços Não Úteis");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Vãos Envidraçados");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Envolventes Exteriores");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Envolventes Interiores");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Envolventes em Contacto com o Solo");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Pontes Térmicas Lineares");

		// The unit is read again here rather than reusing frac. A null unit produces the non-ESSC
		// tree.
		Unit unit = Globals.coreWorker.getCurrentUnit();

		// ESSC units get two nodes, and the second one is the marker tested above. Every other
		// unit type, and a null unit, gets a single "Sistemas técnicos" node.
		if (unit != null && unit.getUnitType() == UnitTypeEn.ESSC)
		{
			                  ti = new TreeItem(compPanel, SWT.BORDER);
			                  ti.setText("Sistemas técnicos e equipamentos");
			                  ti = new TreeItem(compPanel, SWT.BORDER);
			                  ti.setText("Perfis de utilização");
		}
		else
		{
							ti = new TreeItem(compPanel, SWT.BORDER);
			                ti.setText("Sistemas técnicos");
		}

		// This node is kept in a field so other code can reach it without searching by text. It is
		// replaced on every rebuild, so earlier references become disposed items.
		ventItem = new TreeItem(compPanel, SWT.BORDER);
		ventItem.setText("Ventilação");

                          ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Medidas de melhoria");
	};

	/**
	 * Fills both report lists and rebuilds the "Memória" and "Folhas" submenus of menuC_lculo from
	 * them. Both lists are cleared first, so repeated calls never duplicate entries. menuC_lculo
	 * must be non-null before this runs.
	 */
	private void setCalcMenus()
	{
		mSheetMenus.clear();
		mDescriptiveMenus.clear();

		// The first entry in each list bundles the pages of all single entries into one document.
		// When a single page is added or renamed, this combined list needs the same change.
		mDescriptiveMenus.add(new VirtualMenuItem("Caderno Completo", new String[] { "base/desc_building.html",	"base/desc_fraction.html",    "base/desc_surr.html",
				"base/desc_hvac.html",	"base/desc_aqs.html",		"base/desc_inertia.html",   "base/desc_shading.html",   "base/desc_measurements.html",
				"base/desc_improvements.html", "base/desc_conclusion.html", "base/desc_surr_common.html", "base/desc_ventilation.html" }));
		// This page name is a placeholder token rather than a resource path, so whatever opens the
		// list must recognise it specially.
		mDescriptiveMenus.add(new VirtualMenuItem("Relatório de peritagem", new String[] { "$RELATORIO_PERITAGEM$" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Descrição do edifício",	new String[] { "base/desc_building.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Descrição da fracção",	new String[] { "base/desc_fraction.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Envolventes",			new String[] { "base/desc_surr.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Climatização",			new String[] { "base/desc_hvac.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("AQS, Energia solar e renováveis", new String[] { "base/desc_aqs.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Inércia",				new String[] { "base/desc_inertia.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Sombreamentos",			new String[] { "base/desc_shading.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Medições",				new String[] { "base/desc_measurements.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Medidas de melhoria",	new String[] { "base/desc_improvements.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Conclusão",				new String[] { "base/desc_conclusion.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Cálculo coeficientes transmissão",	new String[] { "base/desc_surr_common.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Relatório de ventilação",			new String[] { "base/desc_ventilation.html" }));

		Unit unit = Globals.coreWorker.getCurrentUnit();

		// Sheet pages depend on the unit type. ESSC units use the base/recs pages, and every other
		// type, including a null unit, uses base/reh.
		if (unit != null && unit.getUnitType() == UnitTypeEn.ESSC)
		{
			mSheetMenus.add(new VirtualMenuItem("Caderno Completo",	new String[] { "base/recs/f_envolventes.html", "base/recs/f_sistemas.html", "base/recs/f_resultados.html", "base/recs/f_balanco.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha de Dados",	new String[] { "base/recs/f_envolventes.html" }));
			mSheetMenus.add(new VirtualMenuItem("Sistemas",			new String[] { "base/recs/f_sistemas.html" }));
			mSheetMenus.add(new VirtualMenuItem("Resultados",		new String[] { "base/recs/f_resultados.html" }));
			mSheetMenus.add(new VirtualMenuItem("Balanço",			new String[] { "base/recs/f_balanco.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha de resultados para Adene", new String[] { "base/recs/f_cp_adene.html" }));
		}
		else
		{
			// The combined REH sheet leaves out ficha1 and ficha2, so those two pages open only
			// from their own entries.
			mSheetMenus.add(new VirtualMenuItem("Caderno Completo",	new String[] { "base/reh/fc_a.html", "base/reh/fc_b.html", "base/reh/fc_c.html", "base/reh/fc_d.html",
					"base/reh/fc_e.html", "base/reh/fc_f.html", "base/reh/fc_g.html", "base/reh/f_balanco.html" }));
			mSheetMenus.add(new VirtualMenuItem("FICHA 1", new String[] { "base/reh/ficha1.html" }));
			mSheetMenus.add(new VirtualMenuItem("FICHA 2", new String[] { "base/reh/ficha2.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha A", new String[] { "base/reh/fc_a.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha B", new String[] { "base/reh/fc_b.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha C", new String[] { "base/reh/fc_c.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha D", new String[] { "base/reh/fc_d.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha E", new String[] { "base/reh/fc_e.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha F", new String[] { "base/reh/fc_f.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha G", new String[] { "base/reh/fc_g.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha Balan"+"ço", new String[] { "base/reh/f_balanco.html" }));
		}

		// The old drop-down menus are disposed before new ones are created, so repeated calls do
		// not leave orphaned menus on the shell.
		if(menuMemory != null)
			menuMemory.dispose();

		menuMemory = new Menu(this, SWT.DROP_DOWN);

		if(menuSheets != null)
			menuSheets.dispose();

		menuSheets = new Menu(this, SWT.DROP_DOWN);

		MenuItem memMenu = null;
		MenuItem sheetMenu = null;

		// Existing cascade items are found by their exact text, so the two labels here must stay
		// identical to the ones set when the items are created below. Otherwise every call would
		// append another cascade item.
		for(MenuItem mi : menuC_lculo.getItems()) {
			if(mi.getText().equals("Mem" +"ória"))
				memMenu = mi;

			if(mi.getText().equals("Folhas"))
				sheetMenu = mi;
		}

		if(memMenu == null) {
			memMenu = new MenuItem(menuC_lculo, SWT.CASCADE);
			memMenu.setText("Mem" +"ória");
		}

		// Attaches the freshly created drop-down, which replaces the one disposed above.
		memMenu.setMenu(menuMemory);

		for(VirtualMenuItem vMenu : mDescriptiveMenus) {
			addSubmenu(vMenu.mMenuName, menuMemory);
		}

		if(sheetMenu == null) {
			sheetMenu = new MenuItem(menuC_lculo, SWT.CASCADE);
			sheetMenu.setText("Folhas");
		}

		sheetMenu.setMenu(menuSheets);

		for(VirtualMenuItem vMenu : mSheetMenus) {
			addSubmenu(vMenu.mMenuName, menuSheets);
		}
	}

	/**
	 * Adds one push item whose selection is routed by its parent menu and label. This relies on
	 * labels being unique within each menu.
	 */
	private void addSubmenu(final String name, final Menu parent)
	{
		MenuItem mitem = new MenuItem(parent, SWT.PUSH);
		mitem.setText(name);
		mitem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent iEvent) {
				menuActionMade(iEvent);
			}
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				// Default selection is treated the same as a normal selection.
				widgetSelected(iEvent);
			}
		});
	};

	/**
	 * Chooses the page list by comparing the parent menu's identity with the current menu fields,
	 * so items from menus already disposed match neither branch. The label is passed on to
	 * TextWindow, which looks up the entry by that name.
	 */
	private void menuActionMade(final SelectionEvent iEvent)
	{
		MenuItem menu = (MenuItem)iEvent.getSource();
		String mName = menu.getText();
		Menu mparent = menu.getParent();

		if(mparent == menuMemory)
		{
			TextWindow win = new TextWindow(this);
			win.open(mDescriptiveMenus, mName);
		}
		else if(mparent == menuSheets)
		{
			// Unit results are refreshed before sheets are shown. Opening a descriptive report
			// skips this refresh.
			updateUnitResults();

			TextWindow win = new TextWindow(this);
			win.open(mSheetMenus, mName);
		}
	}

	/**
	 * Menu setup must run first so the calculation menus match the current unit type before the
	 * tree is built. The popup menu is rebuilt from scratch on every call and then replaces the
	 * tree's menu.
	 */
	private void createPopupMenus()
	{
		setCalcMenus();

		createBaseTreeItems();

		Menu popupMenu = new Menu(compPanel);


		MenuItem nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar ENU");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewNotHeatedPlace();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar Vão Envidraçado");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewWindow();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar Envolvente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projFracAddEnvelopeMIA();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar PTL");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projFracAddLTBMIA();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Substituir Solução de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				replaceSolutionInSurroundings();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Substituir Solução de Vãos Envidraçados");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				replaceSolutionInWindows();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Rodar a fracção");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rotateFraction();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);


		MenuItem newItem = new MenuItem(popupMenu, SWT.CASCADE);
		newItem.setText("Sistemas técnicos");

		Menu hwsMenu = new Menu(popupMenu);
		newItem.setMenu(hwsMenu);

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Consumo de AQS");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hwsBtnClick();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Adicionar Sistema");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addTechnicalSystem();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas de AQS");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hwsNotesMIA();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas de Climatização");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hvacNotesMIA();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas Solares");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				solarNotesMIA();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas de produção de electricidade");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				electricityNotesMIA();
			}
		});

		// ESSC units get extra entries for usage profiles and equipment, matching the extra tree
		// nodes. A null unit gets neither.
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if (unit != null && unit.getUnitType() == UnitTypeEn.ESSC)
		{
			new MenuItem(popupMenu, SWT.SEPARATOR);

			nItem = new MenuItem(popupMenu, SWT.NONE);
			nItem.setText("Perfis de utilização");
			nItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					usageProfilesMIA();
				}
			});

			nItem = new MenuItem(popupMenu, SWT.NONE);
			nItem.setText("Equipamentos");
			nItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					equipmentsMIA();
				}
			});
		}

		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Ventilação");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ventBtnClick();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Medidas de Melhoria");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projFracImprovementMeasuresMIA();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Editar Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editComponent();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Copiar Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyBtnClicked();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Remover Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeComponent(false);
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Remover Componente de todas as frações");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeComponent(true);
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);


		MenuItem newItem2 = new MenuItem(popupMenu, SWT.CASCADE);
		newItem2.setText("Descrições de base");

		Menu descMenu = new Menu(popupMenu);
		newItem2.setMenu(descMenu);

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Janelas");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseWindowDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Soluções de Janelas");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseWindowSolutionDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Soluções de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingSolutionDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Materiais de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingMaterialDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Dispositivos de sombreamento");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseShadingDescriptions();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);


		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Preferencias");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				programPreferences();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Relatório de peritagem");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				expertReport();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Exportar cadernos");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				calculationsExportProject();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Importar medições de ficheiro CSV");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				csvMeasurementsImport();
			}
		});

		// This import entry appears only when the flag is set at the moment the popup is built.
		// Changing the flag later has no effect until this method runs again.
		if ( mShowImportFromDendrawOption )
		{
			nItem = new MenuItem(popupMenu, SWT.NONE);
			nItem.setText("Importar medições do dendraw");
			nItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					dendrawMeasurementsImport();
				}
			});
		}

		compPanel.setMenu(popupMenu);
	}


}
