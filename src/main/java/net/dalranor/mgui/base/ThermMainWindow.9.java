package net.dalranor.mgui.base;

import java.util.Iterator;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mcore.xmlAdene.den.OwnerTypeEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.ventilation.Ventilation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Main window shell for one fraction. It rebuilds the component tree and the property controls
 * from the active project and the current unit held by Globals.coreWorker.
 */
public class ThermMainWindow extends Shell
{

	private TreeItem ventItem = null;
	private Combo fractOrientCombo;
	private Text descriptionMemo;
	private Combo descriptionCombo;
	private Label lblEdfType;
	private Text utilTypeEdit;
	private Label inertiaLabel;
	private Text latEdit;
	private Text longEdit;
	private Text policeNumberEdit;
	private Text doorNumberEdit;
	private Tree compPanel;
	private Combo fractionSituationCombo;
	private Label lblFractioSituation;
	private Button hasGasCheck;
	private Text anteriorCertifEdit;
	private Combo gasTypeCombo;
	private Button wasAcompCheck;
	private Text visitDecEdit;
	private Text perRepEdit;
	private Text fcEdit;
	private Text ventCEdit;
	private Text levEdit;
	private Text soltEdit;
	private Label visitDecDelBtn;
	private Label perRepDelBtn;
	private Label ventCDelBtn;
	private Label fcDelBtn;
	private Label levDelBtn;
	private Label soltDelBtn;
	private Text respTermEdit;
	private Label respTermDelBtn;
	private Combo propTypeCombo;
	private Combo fractionTypeCombo;
	private Combo fractionUsageType;
	private Label usageProfilesBtn;
	private Label reportBtn;
	private Button publicEntityOccupationCheck;
	private Text idDpceText;
	private Combo electricCarChargerCombo;
	private Button btnSocialHouse;

	/**
	 * Refreshes the component tree for the current unit. It does nothing unless both a project and
	 * a unit exist. Each root node is matched by its visible label text, so renaming a root label
	 * silently stops that branch from being refreshed.
	 */
	private void populateFractionComponents()
	{
		//Get the project and the current unit

		Project project = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if (project != null)
		{
			if (unit != null)
			{
				//Find the color

				Display d = Display.getDefault();
				Color color = d.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
				Color colorEquip = d.getSystemColor(SWT.COLOR_DARK_MAGENTA);

				//Ventilation

				Ventilation vent = unit.getVentilation();
				// Ventilation results are recalculated before the tree and the consumption resume
				// are written for this unit.
				vent.updateResults();

				//Changes status of Usage and Reports button according to some parameters

				if (unit.getUnitType() == UnitTypeEn.ESSC)
					usageProfilesBtn.setEnabled(true);
				else
					usageProfilesBtn.setEnabled(false);

				if (project.getRehContextType() == REHContextTypeEn.CERT)
					reportBtn.setEnabled(true);
				else
					reportBtn.setEnabled(false);

				//Chage the color if this is the improvement model

				if (unit.isImprovementMeasure())
					color = d.getSystemColor(SWT.COLOR_DARK_YELLOW);

				//Populate a tree branch in the component panel

				for (TreeItem rootNode : this.compPanel.getItems())
				{
					String nhpace_name;
					String win_name;
					String str_name;
					String str_item;

					//Not heated places

					if (rootNode.getText(0).equals("Espaços Não Úteis"))
					{
						rootNode.setForeground(color);
						// Children are cleared before re-adding so repeated calls never duplicate
						// entries.
						rootNode.removeAll();
						for (NHPlace place : unit.getNotHeatedPlaceLst())
						{
							nhpace_name = ProjectAux.getNotHeatedPlaceName(place);
							TreeItem ch_item = new TreeItem(rootNode, 0);
							ch_item.setText(nhpace_name);
							ch_item.setForeground(0, color);
						}
					}

					//Windows

					else if (rootNode.getText(0).equals("Vãos Envidraçados"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Window window : unit.getWindows())
						{
							win_name = ProjectAux.getWindowName(window);
							TreeItem ch_item = new TreeItem(rootNode, 0);
							ch_item.setText(win_name);
							ch_item.setForeground(0, color);
						}
					}

					//Exterior surroundings

					else if (rootNode.getText(0).equals("Envolventes Exteriores"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Surrounding surr : unit.getSurroundingLst())
						{
							// Only external surroundings without a soil element are listed here.
							// Soil surroundings go only to the soil branch, whatever their
							// position.
							if (surr.getPosition() == SurroundingPlacePosEn.EXTERNAL)
								if (!surr.isWithSoilElement())
								{
									str_name = ProjectAux.getSurrName(surr);
									TreeItem ch_item = new TreeItem(rootNode, 0);
									ch_item.setText(str_name);
									ch_item.setForeground(0, color);
								}
						}
					}

					//Interior surroundings

					else if (rootNode.getText(0).equals("Envolventes Interiores"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Surrounding surr : unit.getSurroundingLst())
						{
							if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL)
								if (!surr.isWithSoilElement())
								{
									str_name = ProjectAux.getSurrName(surr);
									TreeItem ch_item = new TreeItem(rootNode, 0);
									ch_item.setText(str_name);
									ch_item.setForeground(0, color);
								}
						}
					}

					//Soil surroundings

					else if (rootNode.getText(0).equals("Envolventes em Contacto com o Solo"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Surrounding surr : unit.getSurroundingLst())
						{
							if (surr.isWithSoilElement())
							{
								str_name = ProjectAux.getSurrName(surr);
								TreeItem ch_item = new TreeItem(rootNode, 0);
								ch_item.setText(str_name);
								ch_item.setForeground(0, color);
							}
						}
					}

					//Thermal bridges

					else if (rootNode.getText(0).equals("Pontes Térmicas Lineares"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();

						// Bridges are grouped under one sub-node per type name. A sub-node is
						// created when the first bridge of that type appears, so group order
						// follows first occurrence in the list.
						for (LinearThermalBridge tb : unit.getTLBridgeLst())
						{
							String type_name = tb.getType().toName();
							TreeItem node_parent = null;

							for (TreeItem node : rootNode.getItems())
							{
								String node_name = node.getText(0);
								if (node_name.equals(type_name))
								{
									node_parent = node;
									break;
								}
							}

							if (node_parent == null)
							{
								node_parent = new TreeItem(rootNode, 0);
								node_parent.setText(type_name);
								node_parent.setForeground(0, color);
							}

							str_item = ProjectAux.getThermalBridgeName(tb);
							TreeItem ch_item = new TreeItem(node_parent, 0);
							ch_item.setText(str_item);
							ch_item.setForeground(0, color);
						}
					}

					//Technical systems

					else if (rootNode.getText(0).equals("Sistemas técnicos") || rootNode.getText(0).equals("Sistemas técnicos e equipamentos"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (TechnicalSystem ts : unit.getTechnicalSystemLst())
						{
							String sys_name = ts.getName();
							TreeItem ch_item = new TreeItem(rootNode, 0);
							ch_item.setText(sys_name);
							ch_item.setForeground(0, color);
						}

						//Get the equipments

						if (unit.getUnitType() == UnitTypeEn.ESSC)
							for (Equipment equipment : unit.getRecsData().mEquipmentLst)
							{
								String ename = equipment.name;
								// This reserved equipment name is shown to the user as a readable
								// label.
								if (ename.equals("$VENTILAÇÃO$"))
									ename = "Ventilação";

								String sys_name = "Equipamento: " + ename;
								TreeItem ch_item = new TreeItem(rootNode, 0);
								ch_item.setText(sys_name);
								ch_item.setForeground(0, colorEquip);
							}
					}
					else if (rootNode.getText(0).equals("Perfis de utilização"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();

						// Profiles are added only when recs data exists. Otherwise the branch
						// stays empty.
						if (unit.getRecsData() != null)
							for (UsageProfile profile : unit.getRecsData().mUsageProfiles)
							{
								TreeItem ch_item = new TreeItem(rootNode, 0);
								ch_item.setText(profile.profileName);
								ch_item.setForeground(0, colorEquip);
							}
					}
					else if (rootNode.getText(0).equals("Medidas de melhoria"))
					{
						// Only the colour changes here. Existing children of this node are kept.
						rootNode.setForeground(0, color);
					}
				}

				//Update the ventilation item text in the tree

				String vname = ProjectAux.getVentilationName(unit);
				ventItem.setText(vname);
				ventItem.setForeground(color);

				// Collects the names of surroundings without a solution, joined by "; ". For
				// example, A and B give "A; B". An empty string means all have a solution.
				String nsollst = "";
				for (Surrounding surr : unit.getSurroundingLst())
				{
					if (surr.getSolution() == null)
					{
						if (!nsollst.isEmpty())
							nsollst = nsollst + "; ";

						nsollst = nsollst + surr.getName();

					}
				}

				if (!nsollst.isEmpty())
				{
					String mesg = "Existem envolventes opacas sem solução definida. Deve editar essas envolventes e atribuir uma solução válida.\n"
							+ "Envolventes afectadas : " + nsollst + "\nCaso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-pt.example";

					GUIAux.showWarningMessage(this, "Envolventes", mesg);
					// Besides the dialog, the list is also reported through sendCrashMessage.
					Globals.coreWorker.sendCrashMessage("Envolventes nulas -> " + nsollst);
				}

				//Window solutions

				nsollst = "";
				for (Window win : unit.getWindows())
				{
					if (win.getSolution() == null)
					{
						if (!nsollst.isEmpty())
							nsollst = nsollst + "; ";

						nsollst = nsollst + win.getName();

					}
				}

				if (!nsollst.isEmpty())
				{
					String mesg = "Existem janelas opacas sem solução definida. Deve editar essas janelas e atribuir uma solução válida.\n"
							+ "Janelas afectadas : " + nsollst + "\nCaso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-pt.example";

					GUIAux.showWarningMessage(this, "Janelas", mesg);
					Globals.coreWorker.sendCrashMessage("Janelas nulas -> " + nsollst);
				}

				//Check the window elements and solutions

				for (WindowSolution winsol : project.getSolutions().getWindowSolutions())
				{
					// nvao is the 1-based position of the element inside its solution and is the
					// number shown in the messages.
					int nvao = 1;
					for (Iterator<WindowSolution.WindowSolutionElement> it = winsol.getWindowElements().iterator(); it.hasNext();)
					{
						WindowSolution.WindowSolutionElement element = it.next();
						if (element.solution != null)
						{
							// Frame and glass are checked separately, so one element can raise two
							// dialogs in a row.
							if (element.solution.getFrame() == null)
							{
								String mesg = "O caixilho do vão " + nvao + " da solução de vão envidraçado '" + winsol.getId() + "' não está definido.\n" +
										"Deverá aceder às soluções de vãos envidraçados e especificar correctamente o caixilho.\n" +
										"Caso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-net.example";
								GUIAux.showWarningMessage(this, "Erro", mesg);
							}

							if (element.solution.getGlass() == null)
							{
								String mesg = "O vidro do vão " + nvao + " da solução de vão envidraçado '" + winsol.getId() + "' não está definido.\n" +
										"Deverá aceder às soluções de vãos envidraçados e especificar correctamente o vidro.\n" +
										"Caso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-net.example";
								GUIAux.showWarningMessage(this, "Erro", mesg);
							}
						}
						else
						{
							String mesg = "A solução do vão " + nvao + " da solução de vão envidraçado '" + winsol.getId() + "' não está definido.\n" +
									"Deverá aceder às soluções de vãos envidraçados e especificar correctamente a solução do vão.\n" +
									"Caso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-net.example";
							GUIAux.showWarningMessage(this, "Erro", mesg);
						}

						nvao++;
					}
				}

				//Write the consumption resume

				writeHWConsumptionResume();
			}
		}
	}

	/**
	 * Loads every property control from the current unit. With no unit it warns and returns early.
	 * With no project it skips loading, but contextUpdated and the consumption resume still run.
	 */
	private void populateFractionProperties()
	{
		//Get the units and the parent unit

		Project project = Globals.coreWorker.getActiveProject();

		if (project != null)
		{
			Unit unit = Globals.coreWorker.getCurrentUnit();
			// The real unit supplies the DPCE id, which may differ from the current unit being
			// edited.
			Unit parentUnit = Globals.coreWorker.getRealUnit();

			if (unit == null)
			{
				GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
				return;
			}

			//Show the image

			showFractionImage(unit.getImagePath());

			//Updates the results

			updateUnitResults();

			//Confirm publical entity occupation

			publicEntityOccupationCheck.setSelection(unit.mUnitOccupiedByPublicEntity);

			//Social house

			this.btnSocialHouse.setSelection(project.mSocialHouse);

			//Geometry

			this.latEdit.setText(unit.getLatitude());
			this.longEdit.setText(unit.getLongitude());
			this.updateFractionGeometry();

			//Fraction description

			String fdesc = Globals.coreWorker.getDescription(unit, true);
			this.descriptionMemo.setText(fdesc);

			//Handle the addresses

			this.policeNumberEdit.setText(unit.getPoliceNumber());
			this.doorNumberEdit.setText(unit.getDoorNumber());

			//Populate the fraction main orientation (only for wall surroundings)

			int id_sel = 0;
			int cnt = 0;

			// The static combos are filled only while empty, so their items are added once per
			// window. The description, situation, type and usage combos are cleared and rebuilt on
			// every call instead.
			if (this.fractOrientCombo.getItemCount() < 1)
				for (OrientationEn orient : OrientationEn.getWallOrientations())
					this.fractOrientCombo.add(orient.toName());

			//Populate the building usage

			this.utilTypeEdit.setText(unit.getUnitUsage());

			//Populate the fraction names

			this.updateFractionNamesCombo();

			//Populate the commercial identification

			this.updateCommercialDesignationFields();

			//Updates the status of certificate all building button

			this.updateCertificateAllBuildingGroupCheck();

			//Electric car charge

			if (this.electricCarChargerCombo.getItemCount() < 1)
				for (ElectricCarChargerTypeEn ec : ElectricCarChargerTypeEn.values())
					this.electricCarChargerCombo.add(ec.toName());

			// The enum value is used directly as a combo index. This relies on toValue matching
			// the position in values(), which is the order the items were added.
			this.electricCarChargerCombo.select(unit.mElectricCarChargerType.toValue());

			//Add the fraction descriptions

			this.descriptionCombo.removeAll();

			for (TextTypeEn typ : TextTypeEn.getFractionTextTypeList())
				this.descriptionCombo.add(typ.toName());

			// The first text type is selected, then descriptionComboChanged loads the matching
			// text.
			this.descriptionCombo.select(0);

			//Get the fraction principal orientation

			OrientationEn orient = unit.getPrincipalOrientation();

			// The orientation is matched by display name. If nothing matches, the previous
			// selection stays.
			for (int x = 0; x < this.fractOrientCombo.getItemCount(); x++)
			{
				String comboTxt = this.fractOrientCombo.getItem(x);
				if (orient.toName().equals(comboTxt))
				{
					this.fractOrientCombo.select(x);
					break;
				}
			}

			//Get the inertia

			Inertia inert = unit.getInertia();
			this.inertiaLabel.setText(inert.getInertia().toName());

			//Updates the description things

			this.descriptionComboChanged();
			this.updateProjectDescription();

			//Populate the controls related to the gas status

			hasGasCheck.setEnabled(true);
			hasGasCheck.setSelection(unit.hasGasSupply());

			//Populate the fraction situation

			this.fractionSituationCombo.setEnabled(true);
			this.lblFractioSituation.setEnabled(true);
			this.fractionSituationCombo.removeAll();
			int ind_sel = -1;
			int cur_ind = 0;
			for (UnitSituationEn fs : UnitSituationEn.values())
			{
				this.fractionSituationCombo.add(fs.toName());

				if (unit.getUnitSituation() == fs)
					ind_sel = cur_ind;

				cur_ind++;
			}

			// When the unit's situation is not found, the first entry is selected and the change
			// handler is run so dependent controls follow that default.
			if (ind_sel != -1)
				this.fractionSituationCombo.select(ind_sel);
			else
			{
				this.fractionSituationCombo.select(0);
				this.fractionSituationComboChanged();
			}

			//Gas type

			if (this.gasTypeCombo.getItemCount() < 1)
				for (NetworkGasTypeEn ngt : NetworkGasTypeEn.values())
					this.gasTypeCombo.add(ngt.toName());

			// The gas type is enabled and selected only when the unit has a gas supply. Matching
			// goes through fromName on each item.
			if (unit.hasGasSupply())
			{
				this.gasTypeCombo.setEnabled(true);
				for (int x = 0; x < this.gasTypeCombo.getItemCount(); x++)
					if (NetworkGasTypeEn.fromName(gasTypeCombo.getItem(x)) == unit.getGasType())
					{
						gasTypeCombo.select(x);
						break;
					}
			}
			else
				this.gasTypeCombo.setEnabled(false);

			//Certificado anterior

			this.anteriorCertifEdit.setText(unit.getStringVar("ADENE_PREVIOUS_CERTIFICATE"));

			//Preenche os proprietários

			this.propTypeCombo.setEnabled(true);

			if (this.propTypeCombo.getItemCount() == 0)
				for (OwnerTypeEn ot : OwnerTypeEn.values())
					this.propTypeCombo.add(ot.toName());

			//Estado da preparação dos dados

			boolean wasAccomp = unit.getBoolVar("PQ_WAS_ACCOMPAINED", false);
			this.wasAcompCheck.setSelection(wasAccomp);
			// Owner type defaults to 1 when the variable is absent. Items whose name does not map
			// back to an OwnerTypeEn are skipped.
			int st = unit.getIntVar("ADENE_OWNER_TYPE", 1);

			for (int x = 0; x < this.propTypeCombo.getItemCount(); x++)
			{
				OwnerTypeEn ots = OwnerTypeEn.fromName(this.propTypeCombo.getItem(x));
				if (ots != null)
					if (st == ots.toValue())
					{
						this.propTypeCombo.select(x);
						break;
					}
			}

			this.idDpceText.setText(parentUnit.mDpceID);

			//Populate the documentation edits

			String txtfile = unit.getPathVar("PQ_VISIT_DECLARATION", "");
			this.visitDecEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.visitDecDelBtn.setEnabled(true);
			else
				this.visitDecDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("VENT_CALC_REPORT", "");
			this.ventCEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.ventCDelBtn.setEnabled(true);
			else
				this.ventCDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("FC_REPORT", "");
			this.fcEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.fcDelBtn.setEnabled(true);
			else
				this.fcDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("PQ_REPORT", "");
			this.perRepEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.perRepDelBtn.setEnabled(true);
			else
				this.perRepDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("PQ_SURVEY", "");
			this.levEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.levDelBtn.setEnabled(true);
			else
				this.levDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("SOLTERM_FILE", "");
			this.soltEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.soltDelBtn.setEnabled(true);
			else
				this.soltDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("RESPT_FILE", "");
			this.respTermEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.respTermDelBtn.setEnabled(true);
			else
				this.respTermDelBtn.setEnabled(false);

			//Populate the certification buildings

			this.fractionTypeCombo.removeAll();
			for (UnitTypeEn certB : UnitTypeEn.values())
			{
				this.fractionTypeCombo.add(certB.toSimpleName());
				if (unit.getUnitType() == certB)
					id_sel = cnt;

				cnt++;
			}

			fractionTypeCombo.select(id_sel);

			//Spesifici the type usage according to the building type

			if (unit.getUnitType() == UnitTypeEn.EHSC)
				lblEdfType.setText("Tipo de edificação");
			else
				lblEdfType.setText("Tipo de uso");

			// The usage list depends on both the unit type and the project's building fraction
			// type, so it is rebuilt after the type is chosen.
			List<UnitUsageTypeEn> fulst = UnitUsageTypeEn.getList(unit.getUnitType(), project.getBuildingFractionsType());
			this.fractionUsageType.removeAll();
			// id_sel is reset to -1 so an unmatched usage leaves the combo without a selection
			// rather than picking the first entry.
			id_sel = -1;
			cnt = 0;
			for (UnitUsageTypeEn fusage : fulst)
			{
				this.fractionUsageType.add(fusage.toName());

				if (unit.getUnitUsageType() == fusage)
					id_sel = cnt;

				cnt++;
			}

			if (id_sel != -1)
				this.fractionUsageType.select(id_sel);

			//Update also the documents table

			this.updateDocsTable();
			this.updatePage2Data();
		}

		this.contextUpdated();
		this.writeHWConsumptionResume();

	}
}
