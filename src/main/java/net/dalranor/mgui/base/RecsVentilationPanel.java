/*
 * Builds an SWT panel that edits the current unit's ventilation data: the reference-building
 * settings, the choice between mechanical and natural ventilation, the related flows, the usage
 * profile and the hybrid-building flag. The constructor only creates widgets and attaches
 * listeners. setUp must run next, because it caches the unit's Ventilation and UnitRecsData, fills
 * both combos and does the first refresh. Each listener writes the clicked or edited value into
 * the model, and most then call updateVisibilityAndValues, which reads the model back and resets
 * every widget's enabled state, selection and text. acceptAction parses the flow fields into the
 * Ventilation object and returns false if any field was rejected.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.fspaces.FractionSpacesEditorCore;
import net.dalranor.mgui.base.fspaces.FractionSpacesTreePanel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RecsVentilationPanel extends Group {

	/**
	 * Null until setUp runs. acceptAction, the focus-lost handlers and the profile and ON/OFF
	 * handlers use this cached reference. Most other handlers fetch the unit again from
	 * Globals.coreWorker, so they act on whichever unit is current when the event fires.
	 */
	private Ventilation vent = null;
	/**
	 * Cached by setUp together with vent. refVentAutoChecked, activityComboChanged and
	 * hasPolActChecked use a local variable of the same name, taken from the current unit, which
	 * hides this field.
	 */
	private UnitRecsData recsdata = null;
	/**
	 * Tree of the fraction's spaces, built in VENTILATION mode. setUp links it to a
	 * FractionSpacesEditorCore.
	 */
	private FractionSpacesTreePanel vpanel;
	private final Text noccEdit;
	private final Text mecInsufEdit;
	private final Text mecInfiltEdit;
	private final Text naturalWithOccVentFlowEdit;
	private final Combo activityCombo;
	private final Button hasPolActCheck;
	private final Button hasMecVentilationCheck;
	private final Combo mecVentilationProfile;
	private final Group groupVentMec;
	private final Label naturalFowWithOccLbl;
	private final Button hybridBuildingCheck;
	private Group grpEdifcioDeReferncia;
	private Button refVentAutoCheck;
	private Composite composite_1;
	private Label lblNewLabel_2;
	private Label lblNewLabel_4;
	private Text occRefFlow;
	private Label lblCaudalMnimomh;
	private Text areaRefFlow;
	private Button useAutomaticCalculationCheck;
	private Button en15242Btn;
	private Label label;
	private Label lblNewLabel_5;
	private Button hasNaturalVentilationCheck;
	private Label naturalFlowWithoutOccLbl;
	private Text naturalWithoutOccVentFlowEdit;
	private Button createEquipmentCheck;
	private Label equipPowerNoteLbl;
	private Button onOffProfileCheck;
	private Label lblNewLabel_3;
	private Composite composite;
	private Label tempIntLbl;

	/**
	 * SWT's Widget.checkSubclass throws for subclasses of classes such as Group. The empty
	 * override is what allows this class to extend Group.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Lays out the widgets top to bottom in a six-column grid inside the outer group. Each widget
	 * takes the next free cells, so the column spans and the empty Labels decide where later
	 * widgets land. Nothing here reads the model, because vent and recsdata are still null until
	 * setUp.
	 */
	RecsVentilationPanel(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		Font fontItalic = Globals.coreWorker.italicFont;
		this.setFont(font);
		Group grpDadosDaVentilao = new Group(this, SWT.NONE);
		grpDadosDaVentilao.setFont(fontBold);
		grpDadosDaVentilao.setLayout(new GridLayout(6, false));
		GridData gd_grpDadosDaVentilao = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gd_grpDadosDaVentilao.widthHint = 812;
		gd_grpDadosDaVentilao.heightHint = 389;
		grpDadosDaVentilao.setLayoutData(gd_grpDadosDaVentilao);
		grpDadosDaVentilao.setText("Dados da ventilação (Fracção de serviços)");
		// When refVentAutoCheck is selected, updateVisibilityAndValues disables the activity combo
		// and the pollutant check. The values shown then come from the unit size through
		// updateRefPolutionFromTable.
		grpEdifcioDeReferncia = new Group(grpDadosDaVentilao, SWT.NONE);
		grpEdifcioDeReferncia.setLayout(new GridLayout(6, false));
		grpEdifcioDeReferncia.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		grpEdifcioDeReferncia.setText("Ventilação do edifício de referência");
		refVentAutoCheck = new Button(grpEdifcioDeReferncia, SWT.CHECK);
		refVentAutoCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				refVentAutoChecked();
			}
		});
		refVentAutoCheck.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		refVentAutoCheck.setText("Utilizar dados da actividade com maior área");
		refVentAutoCheck.setFont(font);
		hasPolActCheck = new Button(grpEdifcioDeReferncia, SWT.CHECK);
		hasPolActCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				hasPolActChecked();
			}
		});
		hasPolActCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		hasPolActCheck.setText(
				"Possui actividades com emissão de poluentes específicos");
		hasPolActCheck.setFont(font);
		label = new Label(grpEdifcioDeReferncia, SWT.NONE);
		label.setText("Tipo de actividade");
		label.setFont(font);
		// Read-only and disabled at first. setUp adds one item per ActivityTypeEn, and selection
		// is always matched by the name from toName().
		activityCombo = new Combo(grpEdifcioDeReferncia, SWT.READ_ONLY);
		activityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				activityComboChanged();
			}
		});
		activityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		activityCombo.setEnabled(false);
		activityCombo.setFont(font);
		Label lblOcupantesMximos = new Label(grpEdifcioDeReferncia, SWT.NONE);
		lblOcupantesMximos.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblOcupantesMximos.setText("Nº de ocupantes em simultâneo");
		lblOcupantesMximos.setFont(font);
		lblOcupantesMximos.setAlignment(SWT.RIGHT);
		// This field, occRefFlow and areaRefFlow are disabled and not editable. They only display
		// the results written by updateRefFlow.
		noccEdit = new Text(grpEdifcioDeReferncia, SWT.BORDER);
		GridData gd_noccEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_noccEdit.widthHint = 50;
		noccEdit.setLayoutData(gd_noccEdit);
		noccEdit.setEnabled(false);
		noccEdit.setEditable(false);
		noccEdit.setFont(font);
		lblNewLabel_4 = new Label(grpEdifcioDeReferncia, SWT.NONE);
		lblNewLabel_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_4.setText("   Caudal critério ocupantes (m³/h)");
		lblNewLabel_4.setFont(font);
		occRefFlow = new Text(grpEdifcioDeReferncia, SWT.BORDER);
		occRefFlow.setFont(font);
		occRefFlow.setEnabled(false);
		occRefFlow.setEditable(false);
		GridData gd_occRefFlow = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_occRefFlow.widthHint = 50;
		occRefFlow.setLayoutData(gd_occRefFlow);
		lblCaudalMnimomh = new Label(grpEdifcioDeReferncia, SWT.NONE);
		lblCaudalMnimomh.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCaudalMnimomh.setText("   Caudal critério área(m³/h)");
		lblCaudalMnimomh.setFont(font);
		areaRefFlow = new Text(grpEdifcioDeReferncia, SWT.BORDER);
		areaRefFlow.setFont(font);
		areaRefFlow.setEnabled(false);
		areaRefFlow.setEditable(false);
		GridData gd_areaRefFlow = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_areaRefFlow.widthHint = 50;
		areaRefFlow.setLayoutData(gd_areaRefFlow);
		lblNewLabel_2 = new Label(grpDadosDaVentilao, SWT.NONE);
		lblNewLabel_2
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		lblNewLabel_2
				.setText("Caudal de ventilação (método analítico e prescritivo)");
		lblNewLabel_2.setFont(fontBold);
		composite_1 = new Composite(grpDadosDaVentilao, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		// The 60-pixel height hint is the tree's preferred height. Its GridData fills and grows
		// both ways, so the tree takes any extra space the window gives the composite.
		vpanel = new FractionSpacesTreePanel(composite_1, FractionSpacesTreePanel.VENTILATION);
		GridData gd_fpanel = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_fpanel.heightHint = 60;
		vpanel.setLayoutData(gd_fpanel);
		lblNewLabel_5 = new Label(grpDadosDaVentilao, SWT.NONE);
		lblNewLabel_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		lblNewLabel_5.setText("Nota: O caudal total por ambos os métodos pode não corresponder à soma dos caudais individuais de cada espaço.");
		lblNewLabel_5.setFont(fontItalic);
		// Toggles Ventilation.automaticRECSCalculations. While it is set, the two ventilation-type
		// radios are disabled and the flow fields show computed values instead of stored ones.
		useAutomaticCalculationCheck = new Button(grpDadosDaVentilao, SWT.CHECK);
		useAutomaticCalculationCheck.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		useAutomaticCalculationCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				useAutomaticCalculationCheck();
			}
		});
		useAutomaticCalculationCheck.setText(
				"Calcular a ventilação internamente de acordo com o Manual SCE (método simplificado)");
		useAutomaticCalculationCheck.setFont(font);
		// Enabled only while automatic calculation is selected. It opens the window that edits the
		// VentilationEN15242 data, which supplies the computed flows.
		en15242Btn = new Button(grpDadosDaVentilao, SWT.NONE);
		en15242Btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				en15242BtnClicked();
			}
		});
		en15242Btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		en15242Btn.setText("Dados de cálculo Manual SCE");
		en15242Btn.setFont(font);
		// Empty labels occupy grid cells only, pushing the following widgets into later columns.
		new Label(grpDadosDaVentilao, SWT.NONE);
		new Label(grpDadosDaVentilao, SWT.NONE);
		// Both radios share a parent, so SWT keeps them mutually exclusive. A change fires
		// selection events on both the newly selected and the deselected button.
		// ventilationTypeChanged reads only the natural radio, so both events write the same
		// value.
		hasNaturalVentilationCheck = new Button(grpDadosDaVentilao, SWT.RADIO);
		hasNaturalVentilationCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				ventilationTypeChanged();
			}
		});
		hasNaturalVentilationCheck
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		hasNaturalVentilationCheck.setText("Possui ventilação natural");
		hasNaturalVentilationCheck.setFont(font);
		hasMecVentilationCheck = new Button(grpDadosDaVentilao, SWT.RADIO);
		hasMecVentilationCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				ventilationTypeChanged();
			}
		});
		hasMecVentilationCheck.setText("Possui ventilação mecânica");
		hasMecVentilationCheck.setFont(font);
		new Label(grpDadosDaVentilao, SWT.NONE);
		new Label(grpDadosDaVentilao, SWT.NONE);
		new Label(grpDadosDaVentilao, SWT.NONE);
		groupVentMec = new Group(grpDadosDaVentilao, SWT.NONE);
		groupVentMec.setText("Ventilação mecânica ligada");
		groupVentMec.setFont(font);
		groupVentMec.setLayout(new GridLayout(7, false));
		groupVentMec.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		Label lblNewLabel = new Label(groupVentMec, SWT.NONE);
		lblNewLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Insuflação (m³/h)");
		lblNewLabel.setFont(font);
		// Parsed when focus leaves the field, not on every keystroke. acceptAction parses the same
		// text again when the panel is accepted.
		mecInsufEdit = new Text(groupVentMec, SWT.BORDER);
		mecInsufEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				mecInsufEdited();
			}
		});
		GridData gd_mecInsufEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1,
				1);
		gd_mecInsufEdit.widthHint = 50;
		mecInsufEdit.setLayoutData(gd_mecInsufEdit);
		mecInsufEdit.setFont(font);
		Label lblNewLabel_1 = new Label(groupVentMec, SWT.NONE);
		lblNewLabel_1.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Infiltração (m³/h)");
		lblNewLabel_1.setFont(font);
		mecInfiltEdit = new Text(groupVentMec, SWT.BORDER);
		mecInfiltEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				mecInfiltEdited();
			}
		});
		GridData gd_mecInfiltEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1,
				1);
		gd_mecInfiltEdit.widthHint = 50;
		mecInfiltEdit.setLayoutData(gd_mecInfiltEdit);
		mecInfiltEdit.setFont(font);
		Label lblPerfilDeVentilao = new Label(groupVentMec, SWT.NONE);
		lblPerfilDeVentilao.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPerfilDeVentilao.setText("Perfil de ventilação");
		lblPerfilDeVentilao.setFont(font);
		// setUp fills this combo with usage-profile names. The chosen name, not its index, is
		// stored in vent.mechanicalVentilationProfile.
		mecVentilationProfile = new Combo(groupVentMec, SWT.READ_ONLY);
		mecVentilationProfile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				mecVentilationProfileChanged();
			}
		});
		mecVentilationProfile
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		mecVentilationProfile.setFont(font);
		onOffProfileCheck = new Button(groupVentMec, SWT.CHECK);
		onOffProfileCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				onOffProfileChecked();
			}
		});
		onOffProfileCheck.setToolTipText(
				"O perfil ON/OFF significa que os ventiladores só possuem a posição ligado ou desligado não permitindo caudais intermédios.");
		onOffProfileCheck.setText("Perfil ON/OFF");
		onOffProfileCheck.setFont(font);
		createEquipmentCheck = new Button(groupVentMec, SWT.CHECK);
		createEquipmentCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				createEquipmentChecked();
			}
		});
		createEquipmentCheck.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		createEquipmentCheck
				.setText("Criar equipamento de ventilação para definir consumo");
		createEquipmentCheck.setFont(font);
		equipPowerNoteLbl = new Label(groupVentMec, SWT.NONE);
		equipPowerNoteLbl
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		equipPowerNoteLbl.setText(
				"Nota: A potência dos ventiladores deve ser inserida nos Equipamentos");
		equipPowerNoteLbl.setFont(fontItalic);
		// updateVisibilityAndValues replaces this text depending on whether mechanical or natural
		// ventilation is selected.
		naturalFowWithOccLbl = new Label(grpDadosDaVentilao, SWT.NONE);
		naturalFowWithOccLbl
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		naturalFowWithOccLbl.setText(
				"Ventilação mecânica desligada - Caudal de infiltração com ocupação (m³/h)");
		naturalFowWithOccLbl.setFont(font);
		naturalWithOccVentFlowEdit = new Text(grpDadosDaVentilao, SWT.BORDER);
		naturalWithOccVentFlowEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				naturalWithOccVentFlowEdited();
			}
		});
		GridData gd_naturalWithOccVentFlowEdit = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_naturalWithOccVentFlowEdit.widthHint = 50;
		naturalWithOccVentFlowEdit.setLayoutData(gd_naturalWithOccVentFlowEdit);
		naturalWithOccVentFlowEdit.setFont(font);
		naturalFlowWithoutOccLbl = new Label(grpDadosDaVentilao, SWT.NONE);
		naturalFlowWithoutOccLbl.setText(
				"Caudal de infiltração sem ocupação (m³/h)");
		naturalFlowWithoutOccLbl.setFont(font);
		// Hidden while mechanical ventilation is selected. Its value is stored as
		// mecOffInfiltrationWithoutOcc.
		naturalWithoutOccVentFlowEdit = new Text(grpDadosDaVentilao, SWT.BORDER);
		naturalWithoutOccVentFlowEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				naturalWithoutOccVentFlowEdited();
			}
		});
		naturalWithoutOccVentFlowEdit.setFont(font);
		GridData gd_naturalWithoutOccVentFlowEdit = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		gd_naturalWithoutOccVentFlowEdit.widthHint = 50;
		naturalWithoutOccVentFlowEdit.setLayoutData(gd_naturalWithoutOccVentFlowEdit);
		hybridBuildingCheck = new Button(grpDadosDaVentilao, SWT.CHECK);
		hybridBuildingCheck
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		hybridBuildingCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				btnVentilaoHbridaChecked();
			}
		});
		hybridBuildingCheck.setText("Edifício híbrido ou passivo");
		hybridBuildingCheck.setFont(font);
		new Label(grpDadosDaVentilao, SWT.NONE);
		composite = new Composite(grpDadosDaVentilao, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		// updateVisibilityAndValues rewrites this label with the indoor temperature range, which
		// depends on the hybrid-building check.
		tempIntLbl = new Label(composite, SWT.NONE);
		tempIntLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		tempIntLbl.setText("Intervalo de temperaturas interiores :");
		tempIntLbl.setFont(fontBold);
	}

	/**
	 * Call once after construction. Neither combo is cleared first, so a second call would append
	 * every profile and activity name again.
	 */
	void setUp() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		vent = unit.getVentilation();
		recsdata = unit.getRecsData();

		// The core is not kept in a field. It is connected to the tree panel and to this panel
		// through its setters, and updateSpaceElements runs between the two calls.
		FractionSpacesEditorCore ventCore = new FractionSpacesEditorCore();
		ventCore.setPanel(vpanel);
		ventCore.updateSpaceElements();
		ventCore.setVentilationPanel(this);

		for (UsageProfile profile : recsdata.mUsageProfiles) {
			mecVentilationProfile.add(profile.profileName);
		}

		for (ActivityTypeEn atype : ActivityTypeEn.values()) {
			activityCombo.add(atype.toName());
		}
		// Must come after both combos are filled, because the refresh selects items by comparing
		// their names with the stored model values.
		updateVisibilityAndValues();
		GUIAux.packWindow(getShell());
	}

	/**
	 * Parses only the fields that belong to the selected ventilation type. Each field is handled
	 * separately, so one bad field does not stop the others. A field that is rejected leaves its
	 * model value unchanged and sets ok to false. In automatic mode the fields are disabled but
	 * still show the values written by updateVisibilityAndValues, so those displayed numbers are
	 * the ones parsed and stored.
	 */
	boolean acceptAction() {
		boolean ok = true;
		if (hasMecVentilationCheck.getSelection()) {
			vent.setMechanicalVentilation(true);
			try {
				String mecInsufOn = mecInsufEdit.getText().trim();
				double val = 0;
				// Example: text "  " trims to "", becomes "0", and stores 0.0. Text "-5" parses to
				// -5.0, shows the warning, and keeps the previous value.
				if (mecInsufOn.isEmpty() || mecInsufOn.equals("-")) {
					mecInsufOn = "0"; // we accept an empty or only - field
				}
				val = DMath.toDouble(mecInsufOn);
				if (val < 0) {
					String mesg = "O valor da insuflação mecânica não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(), "Erro", mesg);
					ok = false;
				} else if (val != vent.mecOnInsufflation) {
					vent.mecOnInsufflation = val;
				}
			} catch (NumberFormatException e) {
				String mesg = "O valor da insuflação mecânica não é válido";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
				ok = false;
			}
			try {
				String mecInfilOn = mecInfiltEdit.getText().trim();
				double val = 0;
				if (mecInfilOn.isEmpty() || mecInfilOn.equals("-")) {
					mecInfilOn = "0"; // we accept an empty or only - field
				}
				val = DMath.toDouble(mecInfilOn);
				if (val < 0) {
					String mesg = "O valor da infiltração mecânica não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(), "Erro", mesg);
					ok = false;
				} else if (val != vent.mecOnInfiltration) {
					vent.mecOnInfiltration = val;
				}
			} catch (NumberFormatException e) {
				String mesg = "O valor da infiltração mecânica não é válido";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
				ok = false;
			}
			// In the mechanical branch this field holds the infiltration while the fan is off. It
			// goes into mecOffInfiltrationWithOcc, the same target as in the natural branch.
			try {
				String mecOff = naturalWithOccVentFlowEdit.getText().trim();
				double val = 0;
				if (mecOff.isEmpty() || mecOff.equals("-")) {
					mecOff = "0"; // we accept an empty or only - field
				}
				val = DMath.toDouble(mecOff);
				if (val < 0) {
					String mesg = "O valor da infiltração com a ventilação mecânica desligada não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(), "Erro", mesg);
					ok = false;
				} else if (val != vent.mecOffInfiltrationWithOcc) {
					vent.mecOffInfiltrationWithOcc = val;
				}
			} catch (NumberFormatException e) {
				String mesg = "O valor da infiltração com a ventilação mecânica desligada não é válido";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
				ok = false;
			}
		} else {
			vent.setMechanicalVentilation(false);
			try {
				String withOcc = naturalWithOccVentFlowEdit.getText().trim();
				double val = 0;
				if (withOcc.isEmpty() || withOcc.equals("-")) {
					withOcc = "0"; // we accept an empty or only - field
				}
				val = DMath.toDouble(withOcc);
				if (val < 0) {
					String mesg = "O valor da infiltração com ocupação não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(), "Erro", mesg);
					ok = false;
				} else if (val != vent.mecOffInfiltrationWithOcc) {
					vent.mecOffInfiltrationWithOcc = val;
				}
			} catch (NumberFormatException e) {
				String mesg = "O valor da infiltração com ocupação não é válido";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
				ok = false;
			}
			try {
				String withoutOcc = naturalWithoutOccVentFlowEdit.getText().trim();
				double val = 0;
				if (withoutOcc.isEmpty() || withoutOcc.equals("-")) {
					withoutOcc = "0"; // we accept an empty or only - field
				}
				val = DMath.toDouble(withoutOcc);
				if (val < 0) {
					String mesg = "O valor da infiltração sem ocupação não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(), "Erro", mesg);
					ok = false;
				} else if (val != vent.mecOffInfiltrationWithoutOcc) {
					vent.mecOffInfiltrationWithoutOcc = val;
				}
			} catch (NumberFormatException e) {
				String mesg = "O valor da infiltração sem ocupação não é válido";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
				ok = false;
			}
		}
		// Runs whether or not a field was rejected, so the equipment update always sees the
		// ventilation type set above.
		recsdata.updateAutoVentilationEquipment();
		return ok;
	}

	/**
	 * The flag only changes the temperature range shown in tempIntLbl, so a full refresh follows.
	 */
	private void btnVentilaoHbridaChecked() {
		vent.mIsHybridBuilding = hybridBuildingCheck.getSelection();
		updateVisibilityAndValues();
	}

	/**
	 * Stores the flag on the current unit. The refresh then either derives the activity and
	 * pollutant values from the unit size or shows the stored ones.
	 */
	private void refVentAutoChecked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		recsdata.mRefVentilationDataAuto = refVentAutoCheck.getSelection();
		updateVisibilityAndValues();
	}

	/**
	 * In manual mode it uses the stored activity and pollutant flag. In automatic mode it uses the
	 * unit size's main activity and its pollutant check. The derived values are only displayed and
	 * are not written back into recsdata. If no combo item matches the activity name, the previous
	 * selection stays.
	 */
	public void updateRefPolutionFromTable() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		ActivityTypeEn mainAct = recsdata.mActivityType;
		boolean hasPolution = recsdata.mSpecificPollutantEm;
		if (recsdata.mRefVentilationDataAuto) {
			mainAct = unit.getUnitSize().getMainActivity();
			hasPolution = unit.getUnitSize().hasRefPollutionEmissions();
		}
		int c = 0;
		String[] items = activityCombo.getItems();
		for (String name : items) {
			if (name.equals(mainAct.toName())) {
				activityCombo.select(c);
				break;
			}
			c++;
		}
		hasPolActCheck.setSelection(hasPolution);
		updateRefFlow();
	}

	/**
	 * The occupant count is rounded up. For example, 12.3 casts to 12, and because 12.3 > 12 it
	 * becomes 13, while 12.0 stays 12.
	 */
	private void updateRefFlow() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		double nocc_max_d = unit.getUnitSize().maxOccupation(false);
		int nocc_max_i = (int) nocc_max_d;
		if (nocc_max_d > nocc_max_i) {
			nocc_max_i++;
		}
		noccEdit.setText(Integer.toString(nocc_max_i));

		double flow_ref_pol = recsdata.getRefMaterialsFlow();
		double flow_ref_eff = recsdata.getRefVentEfficiency();
		double flow_ref_occ = recsdata.getOccupationRefFlow();
		// Each reference flow is the per-area rate times getAp(false), divided by the ventilation
		// efficiency. For example, a rate of 2 with Ap 100 and efficiency 0.8 gives 250.0. With
		// double arithmetic, a zero efficiency yields Infinity, or NaN when the numerator is also
		// 0, rather than an exception.
		double flow_pol = flow_ref_pol * recsdata.getAp(false) / flow_ref_eff;
		double flow_occ = (flow_ref_occ * recsdata.getAp(false) / flow_ref_eff);

		occRefFlow.setText(Double.toString(DMath.roundf(flow_occ, 1)));
		areaRefFlow.setText(Double.toString(DMath.roundf(flow_pol, 1)));
	}

	/**
	 * Maps the shown name back to an ActivityTypeEn. If fromName returns null, the stored activity
	 * stays as it was.
	 */
	private void activityComboChanged() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		String actString = activityCombo.getText();
		ActivityTypeEn activity = ActivityTypeEn.fromName(actString);
		if (activity != null) {
			recsdata.mActivityType = activity;
		}
		updateVisibilityAndValues();
	}

	/**
	 * Writes the pollutant flag on the current unit and refreshes, which also recomputes the
	 * reference flows.
	 */
	private void hasPolActChecked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		recsdata.mSpecificPollutantEm = hasPolActCheck.getSelection();
		updateVisibilityAndValues();
	}

	/**
	 * Creates and attaches a VentilationEN15242 before the window opens if none exists, and it
	 * stays attached even when the window returns null. The verification flow is rounded to two
	 * decimals before it is handed to the window.
	 */
	private void en15242BtnClicked() {
		VentilationEN15242Window win = new VentilationEN15242Window(this.getShell());
		Unit unit = Globals.coreWorker.getCurrentUnit();
		double verificationFlow = unit.getRecsData().getVentilationVerificationFlow();
		win.verificationFlow = DMath.roundf(verificationFlow, 2);
		Ventilation ventilation = unit.getVentilation();
		if (ventilation.getVen15242() == null) {
			VentilationEN15242 ven15242 = new VentilationEN15242(unit);
			ventilation.setVen15242(ven15242);
		}
		VentilationEN15242 res = win.open(ventilation.getVen15242());
		// A non-null result replaces the stored EN15242 data and sets the ventilation type from
		// its mechanical flag.
		if (res != null) {
			ventilation.setVen15242(res);
			if (res.mHasMechanicalVentilation) {
				vent.setMechanicalVentilation(true);
				// When mechanical ventilation is on and no profile is chosen yet, the first usage
				// profile is used. With no usage profiles, the profile stays empty.
				if (vent.mechanicalVentilationProfile.isEmpty()) {
					// select first one
					if (unit.getRecsData().mUsageProfiles.size() > 0) {
						vent.mechanicalVentilationProfile = unit.getRecsData().mUsageProfiles.get(
								0).profileName;
					}
				}
			} else {
				vent.setMechanicalVentilation(false);
				vent.mechanicalVentilationProfile = "";
			}
		}
		updateVisibilityAndValues();
	}

	/**
	 * Resets every widget from the model of the current unit. It never writes the model, except to
	 * clear mAutoVentilationEquipment.
	 */
	private void updateVisibilityAndValues() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		Ventilation vent = unit.getVentilation();
		VentilationEN15242 en15242 = vent.getVen15242();

		// The check and radio selections are set from the model first. The later blocks read the
		// widget selections rather than the model, so this order must be kept.
		refVentAutoCheck.setSelection(recsdata.mRefVentilationDataAuto);
		useAutomaticCalculationCheck.setSelection(vent.automaticRECSCalculations);
		if (useAutomaticCalculationCheck.getSelection()) {
			hasNaturalVentilationCheck.setEnabled(false);
			hasMecVentilationCheck.setEnabled(false);
		} else {
			hasNaturalVentilationCheck.setEnabled(true);
			hasMecVentilationCheck.setEnabled(true);
		}
		boolean hasMechanicalVentilation = vent.hasMechanicalVentilation();
		hasNaturalVentilationCheck.setSelection(!hasMechanicalVentilation);
		hasMecVentilationCheck.setSelection(hasMechanicalVentilation);
		hybridBuildingCheck.setSelection(vent.mIsHybridBuilding);

		// Manual reference data: the combo and pollutant check are enabled and show the stored
		// values. Automatic: both are disabled and filled from the unit size.
		if (!refVentAutoCheck.getSelection()) {
			hasPolActCheck.setEnabled(true);
			activityCombo.setEnabled(true);
			hasPolActCheck.setSelection(recsdata.mSpecificPollutantEm);
			int cnt = 0;
			for (String activity : activityCombo.getItems()) {
				if (activity.equals(recsdata.mActivityType.toName())) {
					activityCombo.select(cnt);
					break;
				}
				cnt++;
			}
			updateRefFlow();
		} else {
			hasPolActCheck.setEnabled(false);
			activityCombo.setEnabled(false);
			updateRefPolutionFromTable();
		}

		if (useAutomaticCalculationCheck.getSelection()) {
			en15242Btn.setEnabled(true);
		} else {
			en15242Btn.setEnabled(false);
		}

		// Mechanical Ventilation

		boolean mecDataEnabled = false;
		if (hasMecVentilationCheck.getSelection() && !useAutomaticCalculationCheck.getSelection()) {
			mecDataEnabled = true;
		}
		mecInsufEdit.setEnabled(mecDataEnabled);
		mecInfiltEdit.setEnabled(mecDataEnabled);
		mecInsufEdit.setEditable(mecDataEnabled);
		mecInfiltEdit.setEditable(mecDataEnabled);
		// There are three cases. Manual mechanical shows the stored flows, rounded to one decimal.
		// Automatic mechanical shows the EN15242 flows, or leaves the text as it was when that
		// data is absent. Natural clears both fields.
		if (mecDataEnabled) {
			mecInsufEdit.setText(Double.toString(DMath.roundf(vent.mecOnInsufflation, 1)));
			mecInfiltEdit.setText(Double.toString(DMath.roundf(vent.mecOnInfiltration, 1)));
		} else if (hasMecVentilationCheck.getSelection()) {
			if (en15242 != null) {
				double mecOnFlow = DMath.roundf(
						en15242.getInsufflationFlow(), 1);
				double mecOnInfiltration = DMath.roundf(
						en15242.getMechanicalInfiltrationFlow(), 1);
				mecInsufEdit.setText(Double.toString(mecOnFlow));
				mecInfiltEdit.setText(Double.toString(mecOnInfiltration));
			}
		} else {
			mecInsufEdit.setText("");
			mecInfiltEdit.setText("");
		}

		// The profile is selected by matching its name. If the stored name is not in the list, the
		// combo keeps whatever it showed before.
		if (hasMecVentilationCheck.getSelection()) {
			mecVentilationProfile.setEnabled(true);
			int cnt = 0;
			for (String str : mecVentilationProfile.getItems()) {
				if (str.equals(vent.mechanicalVentilationProfile)) {
					mecVentilationProfile.select(cnt);
					break;
				}
				cnt++;
			}
		} else {
			mecVentilationProfile.setEnabled(false);
		}
		// The equipment option exists only for automatic mechanical ventilation. In every other
		// case the model flag is forced to false, so switching back later does not restore it.
		if (hasMecVentilationCheck.getSelection() && useAutomaticCalculationCheck.getSelection()) {
			createEquipmentCheck.setEnabled(true);
			createEquipmentCheck.setSelection(recsdata.mAutoVentilationEquipment);
		} else {
			createEquipmentCheck.setEnabled(false);
			createEquipmentCheck.setSelection(false);
			recsdata.mAutoVentilationEquipment = false;
		}
		// The note about entering fan power in the equipment is shown whenever the equipment is
		// not created automatically.
		if (!createEquipmentCheck.getSelection()) {
			equipPowerNoteLbl.setVisible(true);
		} else {
			equipPowerNoteLbl.setVisible(false);
		}

		// Natural Ventilation

		if (hasMecVentilationCheck.getSelection()) {
			naturalFowWithOccLbl.setText(
					"Ventilação mecânica desligada -  Caudal de infiltração (m³/h)");
			naturalFlowWithoutOccLbl.setEnabled(false);
			naturalFlowWithoutOccLbl.setVisible(false);
			naturalWithoutOccVentFlowEdit.setVisible(false);
		} else {
			naturalFowWithOccLbl.setText(
					"Ventilação natural - Caudal de infiltração com ocupação (m³/h)");
			naturalFlowWithoutOccLbl.setEnabled(true);
			naturalFlowWithoutOccLbl.setVisible(true);
			naturalWithoutOccVentFlowEdit.setVisible(true);
		}

		// Manual mode shows the stored with-occupancy flow. Automatic mechanical shows the EN15242
		// fan-off flow. Automatic natural shows the maximum prescriptive flow from recsdata.
		if (!useAutomaticCalculationCheck.getSelection()) {
			naturalWithOccVentFlowEdit.setEnabled(true);
			naturalWithOccVentFlowEdit.setText(Double.toString(
					DMath.roundf(vent.mecOffInfiltrationWithOcc, 1)));
		} else {
			naturalWithOccVentFlowEdit.setEnabled(false);
			if (hasMecVentilationCheck.getSelection()) {
				if (vent.getVen15242() != null) {
					double mec_off_flow = vent.getVen15242().getMechanicalOffFlow();
					naturalWithOccVentFlowEdit.setText(Double.toString(
							DMath.roundf(mec_off_flow, 1)));
				}
			} else {
				double max_pres_flow = DMath.roundf(recsdata.getMaxPrescriptiveFlow(), 1);
				naturalWithOccVentFlowEdit.setText(Double.toString(
						DMath.roundf(max_pres_flow, 1)));
			}
		}
		if (hasNaturalVentilationCheck.getSelection()) {
			naturalFlowWithoutOccLbl.setEnabled(true);
		} else {
			naturalFlowWithoutOccLbl.setEnabled(false);
		}
		// The without-occupancy field is editable only for natural ventilation with manual
		// calculation. With mechanical ventilation it shows "--" while hidden. For automatic
		// natural it shows the EN15242 fan-off flow when that data exists.
		if (!hasNaturalVentilationCheck.getSelection() || useAutomaticCalculationCheck.getSelection()) {
			naturalWithoutOccVentFlowEdit.setEnabled(false);
			if (hasMecVentilationCheck.getSelection()) {
				naturalWithoutOccVentFlowEdit.setText("--");
			} else {
				if (vent.getVen15242() != null) {
					double mec_off_flow = vent.getVen15242().getMechanicalOffFlow();
					naturalWithoutOccVentFlowEdit.setText(Double.toString(
							DMath.roundf(mec_off_flow, 1)));
				}
			}
		} else {
			naturalWithoutOccVentFlowEdit.setEnabled(true);
			naturalWithoutOccVentFlowEdit.setText(Double.toString(
					DMath.roundf(vent.mecOffInfiltrationWithoutOcc, 1)));
		}

		// A hybrid building gives 19ºC to 27ºC, and any other gives 20ºC to 25ºC.
		String str = "Intervalo de temperaturas interiores : ";
		if (hybridBuildingCheck.getSelection()) {
			str += " 19ºC a 27ºC";
		} else {
			str += " 20ºC a 25ºC";
		}
		tempIntLbl.setText(str);
		onOffProfileCheck.setSelection(vent.isProfileOnOff);
	}

	/**
	 * Mechanical ventilation is taken to mean that the natural radio is not selected. Writing the
	 * model before refreshing keeps the radios in line with the model.
	 */
	private void ventilationTypeChanged() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Ventilation vent = unit.getVentilation();
		vent.setMechanicalVentilation(!hasNaturalVentilationCheck.getSelection());
		updateVisibilityAndValues();
	}

	/**
	 * Switching automatic calculation off discards the EN15242 data. Switching it on creates
	 * nothing; that data is created only when the EN15242 button is used.
	 */
	private void useAutomaticCalculationCheck() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Ventilation vent = unit.getVentilation();
		vent.automaticRECSCalculations = useAutomaticCalculationCheck.getSelection();
		if (!vent.automaticRECSCalculations) {
			// if not turned automatic then reset any value
			vent.setVen15242(null);
		}
		updateVisibilityAndValues();
	}

	private void mecInsufEdited() {
		try {
			String str = mecInsufEdit.getText().trim();
			if (str.isEmpty()) {
				str = "0";
			}
			double mecOnFlow = DMath.toDouble(str);
			if (mecOnFlow < 0) {
				String mesg = "O caudal de insuflação mecânica não pode ser inferior a 0";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
			} else {
				vent.mecOnInsufflation = mecOnFlow;
			}
		} catch (NumberFormatException e) {
			String mesg = "O caudal de insuflação mecânica não é válido";
			GUIAux.showWarningMessage(getShell(), "Erro", mesg);
		}
	}

	/**
	 * Same rules as mecInsufEdited, applied to mecOnInfiltration.
	 */
	private void mecInfiltEdited() {
		try {
			String str = mecInfiltEdit.getText().trim();
			if (str.isEmpty()) {
				str = "0";
			}
			double mecOnInflation = DMath.toDouble(str);
			if (mecOnInflation < 0) {
				String mesg = "O caudal de infiltração com o ventilador ligado não pode ser inferior a 0";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
			} else {
				vent.mecOnInfiltration = mecOnInflation;
			}
		} catch (NumberFormatException e) {
			String mesg = "O caudal de infiltração com o ventilador ligado não é válido";
			GUIAux.showWarningMessage(getShell(), "Erro", mesg);
		}
	}

	/**
	 * An empty selection is ignored, so the stored profile name is never cleared from here.
	 */
	private void mecVentilationProfileChanged() {
		if (!mecVentilationProfile.getText().trim().isEmpty()) {
			vent.mechanicalVentilationProfile = mecVentilationProfile.getText();
		}
	}

	/**
	 * The refresh that follows keeps the flag only while mechanical ventilation and automatic
	 * calculation are both selected.
	 */
	private void createEquipmentChecked() {
		recsdata.mAutoVentilationEquipment = createEquipmentCheck.getSelection();
		updateVisibilityAndValues();
	}

	/**
	 * Rejects values ≤ 0, so "0" or an empty field shows a warning and leaves the model unchanged.
	 * The mechanical wording of the message is chosen when mecInsufEdit is enabled, which happens
	 * only for manual mechanical ventilation.
	 */
	private void naturalWithOccVentFlowEdited() {
		try {
			String str = naturalWithOccVentFlowEdit.getText().trim();
			if (str.isEmpty()) {
				str = "0";
			}
			double mecOffWithOccInflation = DMath.toDouble(str);
			if (mecOffWithOccInflation <= 0) {
				String mesg = "O caudal de ventilação não pode ser inferior ou igual a 0.\n"
						+ "Deverá inserir o caudal de ventilação do método prescritivo.";
				if (mecInsufEdit.isEnabled()) {
					mesg = "O caudal de infiltração natural não pode ser inferior ou igual 0.\n"
							+ "Deverá inserir o caudal de ventilação natural quando a ventilação mecânica está desligada.";
				}
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
			} else {
				vent.mecOffInfiltrationWithOcc = mecOffWithOccInflation;
			}
		} catch (NumberFormatException e) {
			String mesg = "O caudal de infiltração natural não é válido";
			GUIAux.showWarningMessage(getShell(), "Erro", mesg);
		}
	}

	/**
	 * Same rule as the with-occupancy handler: values ≤ 0 are rejected, and only a positive value
	 * reaches mecOffInfiltrationWithoutOcc.
	 */
	private void naturalWithoutOccVentFlowEdited() {
		try {
			String str = naturalWithoutOccVentFlowEdit.getText().trim();
			if (str.isEmpty()) {
				str = "0";
			}
			double mecOffWithoutOccInflation = DMath.toDouble(str);
			if (mecOffWithoutOccInflation <= 0) {
				String mesg = "O caudal de ventilação (sem ocupação) não pode ser inferior ou igual a 0.\n"
						+ "Deverá inserir o caudal de ventilação natural do Manual SCE";
				GUIAux.showWarningMessage(getShell(), "Erro", mesg);
			} else {
				vent.mecOffInfiltrationWithoutOcc = mecOffWithoutOccInflation;
			}
		} catch (NumberFormatException e) {
			String mesg = "O caudal de infiltração natural (sem ocupação) não é válido";
			GUIAux.showWarningMessage(getShell(), "Erro", mesg);
		}
	}

	/**
	 * Writes the flag only, with no refresh, because no other widget depends on it.
	 */
	private void onOffProfileChecked() {
		vent.isProfileOnOff = onOffProfileCheck.getSelection();
	}
}
