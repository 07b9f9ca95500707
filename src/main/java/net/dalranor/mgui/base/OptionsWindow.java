/*
 * Shows a modal SWT dialog for viewing and editing the calculation options of the active project,
 * a few settings of the current unit and some application preferences. open builds the widgets in
 * createContents, opens the shell, loads current values in setUp and then runs the event loop
 * until the shell is disposed. Four check boxes write to the project as soon as they are toggled,
 * through their selection listeners. The other controls are only copied into the project, the
 * current unit and the global preferences when acceptBtnClicked runs. The mProject field, set in
 * setUp, is shared by those immediate listeners and by the last part of the accept handler.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.Config;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This {@link OptionsWindow} class is a {@link Dialog}. It is designed to
 * build a window dialog box that is used to set the program options of a given
 * {@link Project}.
 */
class OptionsWindow extends Dialog {

  private boolean mBackUseEren = false;
  /**
   * The active project when the window is set up. Allows to set data for the project.
   */
  private Project mProject = null;
  private Object result;
  /**
   * Created by createContents; the loop in open runs until this shell is disposed, which happens
   * when acceptBtnClicked or setUp calls close, or when the user closes the window.
   */
  private Shell shell;
  private Group extBuildGBox;
  private Button ntNhpCheck;
  private Button ntLtbCheck;
  private Button acceptBtn;
  private Button wsoilSimplCheck;
  private Composite composite;
  private Group calcOptsGBox;
  private Button erenBSConsiderYieldCheck;
  private Button windowArea30PcCheck;
  /**
   * Created only when showAudit is true, like minTempEdit and maxTempEdit. Otherwise it stays
   * null, so every read of these three fields is guarded by showAudit.
   */
  private Button isAuditCheck;
  /**
   * Auxiliar boolean that is true if the audit options are shown in the window.
   */
  private boolean showAudit = false;
  private Composite composite_1;
  private Label lblNewLabel;
  private Text minTempEdit;
  private Label lblNewLabel_1;
  private Text maxTempEdit;
  private Button aggravateHorizontalCheck;
  /**
   * Shown inverted: a checked box means the project's VentilationProfileSimplePercentage flag is
   * false, and both setUp and acceptBtnClicked negate the value.
   */
  private Button simpleVentilationProfileCheck;
  private Button blindBoxOptionCheck;
  /**
   * Also inverted: checked means mConsiderNorthWindowsAreaInAenv is false on the project.
   */
  private Button mDoNotConsiderNorthOrientWindowAreaCheck;
  private Button mNorthShadings;
  private Button mSummerEqualWinterExistingShadingsCheck;
  private Group grpDiversos;
  private Button mHourDateEqualToAll;
  private Button exportPotentialReportCheck;
  private Button twoVentilationReportsCheck;
  private Button ventilatorConsumptionManualSce;
  private Button defaultSolutionUwdnByISO10077Check;
  /**
   * Built only when Config.ALLOW_MULTIPLE_BODIES is true, so it is null otherwise and each access
   * is wrapped in the same flag test.
   */
  private Button showMultipleBodiesResult;

  /**
   * Construct the {@link OptionsWindow} dialog.
   *
   * @param parent The parent shell of the dialog.
   */
  OptionsWindow(Shell parent) {
    super(parent);
    setText("Opções");
  }

  /**
   * Open the {@link OptionsWindow} dialog and block until it is closed.
   *
   * @param aAllowAudit boolean that is true if the audit is allowed. If true the
   *                    field 'isAuditCheck' appears in the window and is editable.
   * @return Object
   */
  public Object open(boolean aAllowAudit) {
    // showAudit must be set before createContents, because that method decides from it whether the
    // audit row is built. The flag is only ever switched on here, never back off.
    if (aAllowAudit) {
      showAudit = true;
    }
    // The order matters: setUp fills widgets that createContents creates. It runs after
    // shell.open, so when setUp closes the shell because there is no active project, the loop
    // below ends at once.
    createContents();
    shell.open();
    shell.layout();
    Display display = getParent().getDisplay();
    setUp();
    // An exception thrown by a listener during dispatch is passed to sendCrashError with true. The
    // loop keeps running, so the dialog stays open after such an error.
    while (!shell.isDisposed()) {
      try {
        if (!display.readAndDispatch())
          display.sleep();
      } catch (Exception e) {
        Globals.coreWorker.sendCrashError(e, true);
      }
    }
    return result;
  }

  /**
   * Create the contents of the dialog box. It is build a group for calculation
   * options that contains several checks. Then, there is a group box for
   * simplifications for existing buildings, a group for miscellaneous options
   * and, below them, the accept button.
   */
  private void createContents() {
    // APPLICATION_MODAL blocks input to the application's other windows while this dialog is open.
    shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    final Font font = Globals.coreWorker.normalFont;
    shell.setFont(font);
    shell.setSize(751, 471);
    shell.setLayout(new GridLayout(1, false));
    calcOptsGBox = new Group(shell, SWT.NONE);
    calcOptsGBox.setLayout(new GridLayout(1, false));
    calcOptsGBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    calcOptsGBox.setFont(font);
    calcOptsGBox.setText("Opções de cálculo");

    // Create the checks for calculation options

    windowArea30PcCheck = new Button(calcOptsGBox, SWT.CHECK);
    windowArea30PcCheck.setText("Considerar a área das janelas do edifício de referência fixas a 30% ( RECS )");
    windowArea30PcCheck.setFont(font);
    simpleVentilationProfileCheck = new Button(calcOptsGBox, SWT.CHECK);
    simpleVentilationProfileCheck
        .setText("O perfil de 0% na ventilação mecânica corresponde ao caudal da ventilação natural ( RECS - recomendado )");
    simpleVentilationProfileCheck.setFont(font);
    blindBoxOptionCheck = new Button(calcOptsGBox, SWT.CHECK);
    blindBoxOptionCheck.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        blindBoxOptionCheckChanged();
      }
    });
    blindBoxOptionCheck.setText("Tratar as caixas de estore por defeito como elementos interiores (com btr=1)");
    blindBoxOptionCheck.setFont(font);
    mDoNotConsiderNorthOrientWindowAreaCheck = new Button(calcOptsGBox, SWT.CHECK);
    this.mDoNotConsiderNorthOrientWindowAreaCheck.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent arg0) {
        considerNorthOrientWindowAreaChecked();
      }
    });
    mDoNotConsiderNorthOrientWindowAreaCheck
        .setText("Não considerar as janelas orientadas no quadrante Norte no cálculo da Aenv (P&R K16.1 - recomendado)");
    mDoNotConsiderNorthOrientWindowAreaCheck.setFont(font);
    mSummerEqualWinterExistingShadingsCheck = new Button(calcOptsGBox, SWT.CHECK);
    mSummerEqualWinterExistingShadingsCheck.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent arg0) {
        summerEqualWinterExistingShadingsChecked();
      }
    });
    mSummerEqualWinterExistingShadingsCheck
        .setText("A opção \"Sombreamento de Verão igual do de Inverno\" funciona também para os sombreamentos alterados antes de selecionar a opção");
    // This default selection, and those of mNorthShadings, ventilatorConsumptionManualSce,
    // defaultSolutionUwdnByISO10077Check and showMultipleBodiesResult, is replaced in setUp by the
    // value stored in the project.
    mSummerEqualWinterExistingShadingsCheck.setSelection(true);
    mSummerEqualWinterExistingShadingsCheck.setFont(font);
    mNorthShadings = new Button(calcOptsGBox, SWT.CHECK);
    mNorthShadings.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent arg0) {
        northShadingsChecked();
      }
    });
    mNorthShadings.setText("Os sombreamentos no quadrante Norte são sempre \"Sem Sombreamento\" "
        + "(Apenas com a simplificação dos sombreamentos - Recomendado)");
    mNorthShadings.setSelection(true);
    mNorthShadings.setFont(font);

    ventilatorConsumptionManualSce = new Button(calcOptsGBox, SWT.CHECK);
    ventilatorConsumptionManualSce.setText("Após Julho de 2021 o consumo por defeito dos ventiladores é calculado "
        + "através do Manual SCE (recomendado)");
    ventilatorConsumptionManualSce.setSelection(true);
    ventilatorConsumptionManualSce.setFont(font);

    defaultSolutionUwdnByISO10077Check = new Button(calcOptsGBox, SWT.CHECK);
    defaultSolutionUwdnByISO10077Check.setText("Após Julho de 2021 o cálculo do Uwdn para as soluções por defeito "
        + "das janelas são calculadas pela ISO10077 (recomendado)");
    defaultSolutionUwdnByISO10077Check.setSelection(true);
    defaultSolutionUwdnByISO10077Check.setFont(font);
    if (Config.ALLOW_MULTIPLE_BODIES) {
      this.showMultipleBodiesResult = new Button(calcOptsGBox, SWT.CHECK);
      this.showMultipleBodiesResult.setText("Mostrar o resultado do cálculo de múltiplos corpos");
      this.showMultipleBodiesResult.setSelection(true);
      this.showMultipleBodiesResult.setFont(font);
    }
    // The audit row is a five-column grid: the audit check, then a label and a 40-pixel text field
    // for each of the minimum and maximum temperatures, all on one line.
    if (this.showAudit) {
      composite_1 = new Composite(calcOptsGBox, SWT.NONE);
      composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      composite_1.setLayout(new GridLayout(5, false));
      isAuditCheck = new Button(composite_1, SWT.CHECK);
      isAuditCheck.setText("O processo é uma auditoria");
      isAuditCheck.setFont(font);
      lblNewLabel = new Label(composite_1, SWT.NONE);
      lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
      lblNewLabel.setText("Temperatura mínima");
      lblNewLabel.setFont(font);
      minTempEdit = new Text(composite_1, SWT.BORDER);
      GridData gd_minTempEdit = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
      gd_minTempEdit.widthHint = 40;
      minTempEdit.setLayoutData(gd_minTempEdit);
      minTempEdit.setFont(font);
      lblNewLabel_1 = new Label(composite_1, SWT.NONE);
      lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
      lblNewLabel_1.setText("Temperatura máxima");
      lblNewLabel_1.setFont(font);
      maxTempEdit = new Text(composite_1, SWT.BORDER);
      GridData gd_maxTempEdit = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
      gd_maxTempEdit.widthHint = 40;
      maxTempEdit.setLayoutData(gd_maxTempEdit);
      maxTempEdit.setFont(font);
    }

    /**
     * Simplifications for existing buildings or renovations.
     */
    extBuildGBox = new Group(shell, SWT.NONE);
    extBuildGBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    extBuildGBox.setText("Simplificações para edifícios existentes");
    extBuildGBox.setFont(font);
    extBuildGBox.setLayout(new GridLayout(1, false));


    /* NTNHP check */
    ntNhpCheck = new Button(extBuildGBox, SWT.CHECK);
    ntNhpCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    ntNhpCheck.setFont(font);
    ntNhpCheck.setText("Aplicar as regras de simplificaç~so para determinação do valor τ para os locais não aquecidos");
    ntLtbCheck = new Button(extBuildGBox, SWT.CHECK);
    ntLtbCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    ntLtbCheck.setFont(font);
    ntLtbCheck
        .setText("Aplicar as regras de simplificação para determinação do valor das pontes "
            + "térmicas lineares (por defeito)");

    /* WSoil check */
    wsoilSimplCheck = new Button(extBuildGBox, SWT.CHECK);
    wsoilSimplCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    wsoilSimplCheck.setText("Aplicar simplificações para as perdas dos elem. em contacto com o solo");
    wsoilSimplCheck.setFont(font);

    /* Allow agrav of horizontal elements check */
    aggravateHorizontalCheck = new Button(extBuildGBox, SWT.CHECK);
    aggravateHorizontalCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    aggravateHorizontalCheck.setText("Permitir o agravamento do coeficiente de transmissão térmica de elementos "
        + "horizontais");
    aggravateHorizontalCheck.setFont(font);

    /**
     * Miscellaneous preferences.
     */

    this.grpDiversos = new Group(shell, SWT.NONE);
    this.grpDiversos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    this.grpDiversos.setText("Diversos");
    this.grpDiversos.setFont(font);
    this.grpDiversos.setLayout(new GridLayout(1, false));
    this.mHourDateEqualToAll = new Button(this.grpDiversos, SWT.CHECK);
    this.mHourDateEqualToAll.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    this.mHourDateEqualToAll.setText("A hora e data do levantamento é comum a todas as frações do processo");
    this.mHourDateEqualToAll.setFont(font);
    this.exportPotentialReportCheck = new Button(this.grpDiversos, SWT.CHECK);
    this.exportPotentialReportCheck
        .setText("Exportar o potencial de implementação das medidas de melhoria no "
            + "relatório do perito (todas as frações)");
    this.exportPotentialReportCheck.setFont(font);
    this.twoVentilationReportsCheck = new Button(this.grpDiversos, SWT.CHECK);
    this.twoVentilationReportsCheck
        .setText("Exportar dois relatórios da ventilação quando os ventiladores não são de funcionamento permanente "
            + "(REH)");
    this.twoVentilationReportsCheck.setFont(font);

    /**
     * Accept button.
     */

    composite = new Composite(shell, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
    GridLayout gl_composite = new GridLayout(1, false);
    gl_composite.marginWidth = 0;
    gl_composite.marginHeight = 0;
    composite.setLayout(gl_composite);
    acceptBtn = new Button(composite, SWT.PUSH);
    GridData gd_acceptBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
    gd_acceptBtn.widthHint = 80;
    acceptBtn.setLayoutData(gd_acceptBtn);
    acceptBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        acceptBtnClicked();
      }
    });
    acceptBtn.setFont(font);
    acceptBtn.setText("Aceitar");
    GUIAux.packWindow(shell);
  }

  /**
   * When the user clicks to accept changes, this method stores the data in the
   * {@link Project} and closes the dialog.
   */
  private void acceptBtnClicked() {
    shell.forceFocus();
    Unit unit;
    // The project is fetched again here rather than taken from mProject, and the null test below
    // covers only the project-level settings.
    final Project project = Globals.coreWorker.getActiveProject();
    if (project != null) {
      project.setUseNtseNhp(ntNhpCheck.getSelection());
      project.setUseNtseLtb(ntLtbCheck.getSelection());
      project.setUseElementsWithSoilSimplification(wsoilSimplCheck.getSelection());
      project.setRecsWindowArea30Pc(windowArea30PcCheck.getSelection());
      project.setAllowAgravHorizontalElements(aggravateHorizontalCheck.getSelection());
      // Negated because the check box shows the opposite of the stored flag.
      project.setVentilationProfileSimplePercentage(!simpleVentilationProfileCheck.getSelection());
      project.mUseManualSceVConsumptionAfterJuly2021 = this.ventilatorConsumptionManualSce.getSelection();
      project.m_defaultUwdnByISO10077 = this.defaultSolutionUwdnByISO10077Check.getSelection();
      // Without this guard, showMultipleBodiesResult would be null when multiple bodies are not
      // allowed.
      if (Config.ALLOW_MULTIPLE_BODIES) {
        project.mShowMultipleBodiesCalculation = this.showMultipleBodiesResult.getSelection();
      }
      // The audit flag is set on the current unit, not on the project. It is skipped when no unit
      // is current.
      if (showAudit) {
        unit = Globals.coreWorker.getCurrentUnit();
        if (unit != null) {
          unit.setAudit(isAuditCheck.getSelection());
        }
        // The temperatures are written only when the unit has RECS data; otherwise the two text
        // fields are ignored.
        if (unit != null && unit.getRecsData() != null) {
          try {
            String txt = minTempEdit.getText().trim();
            double mt = DMath.toDouble(txt);
            unit.getRecsData().mHeatingSetPoint = mt;
            txt = maxTempEdit.getText().trim();
            mt = DMath.toDouble(txt);
            unit.getRecsData().mCoolingSetPoint = mt;
          } catch (NumberFormatException e) {
            final String mesg = "O valor da temperatura de aquecimento ou arrefecimento não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
            return;
          }
        }
      }
      // mSimplifiedNorthShadingsAlwaysWithout was already updated by the mNorthShadings listener,
      // so it reflects the check box as it is now. The question appears only when the option is on
      // and some north-quadrant window is not without shading. Answering No leaves those shadings
      // as they are, but the option stays on.
      if (project.mSimplifiedNorthShadingsAlwaysWithout && !WindowData.shadingsInNorthQuadrantAllWithout(project)) {
        final String mesg = "Existem vãos envidraçados no quadrante Norte que estão \"Normalmente sombreados\" " +
            "ou \"Fortemente sombreados\". Quer alterar automaticamente para \"Sem sombreamento\"?";
        final int resp = GUIAux.showQuestionMessage(shell, "Sombreamentos", mesg, SWT.YES | SWT.NO);
        if (resp == SWT.YES) {
          WindowData.setAllNorthQuadrantShadingsToNone(project);
        }
      }
    }
    // These settings are written after the project branch, through the mProject reference captured
    // in setUp.
    this.mProject.setSurveyDateAndHourEqual(this.mHourDateEqualToAll.getSelection());
    this.mProject.setExportImprovementMeasuresPotentialCalculation(this.exportPotentialReportCheck.getSelection());
    // This choice is kept as a global preference under EXPORT_TWO_VENTILATION_REPORTS, not in the
    // project, so it applies to every project.
    Globals.pref.setPreference("EXPORT_TWO_VENTILATION_REPORTS", this.twoVentilationReportsCheck.getSelection());
    // The project is marked as changed on every accept, even when no value differs.
    Globals.coreWorker.setProjectChanged();
    // Closing disposes the shell, which ends the event loop in open.
    shell.close();
  }

  /**
   * Set the texts of some controls and load their values from the active
   * {@link Project}. The simplifications for existing buildings are disabled for
   * new buildings.
   */
  private void setUp() {
    // When no project is active the dialog closes before any widget is filled. mProject then stays
    // null, so the immediate listeners and the accept handler are never reached with it unset.
    this.mProject = Globals.coreWorker.getActiveProject();
    if (this.mProject == null) {
      shell.close();
      return;
    }
    // These texts override the ones given in createContents.
    extBuildGBox.setText("Simplificações para edifícios existentes/remodelações");
    ntNhpCheck.setText("Aplicar simplificações para determinação do valor btr para os ENU");
    ntLtbCheck
    .setText("Aplicar simplificações para determinação do valor das PTL's (pode alterar esta " +
        "definição para cada elemento)");
    this.ntNhpCheck.setSelection(mProject.isUseNhpSimplification());
    this.ntLtbCheck.setSelection(mProject.isUseLtbSimplification());
    this.wsoilSimplCheck.setSelection(mProject.isUseElementsWithSoilSimplification());
    this.aggravateHorizontalCheck.setSelection(mProject.allowAgravHorizontalElements());
    this.defaultSolutionUwdnByISO10077Check.setSelection(this.mProject.m_defaultUwdnByISO10077);
    final boolean bindBoxInternal = this.mProject.getBoolVar("BLIND_BOX_IS_WITH_ENU", false);
    this.blindBoxOptionCheck.setSelection(bindBoxInternal);
    // For a NEW process the four existing-building checks are cleared and disabled. Because
    // acceptBtnClicked reads their selections, accepting the dialog saves false for all four of
    // those project settings.
    if (this.mProject.getProcessType() == ProcessTypeEn.NEW) {
      extBuildGBox.setEnabled(false);
      ntNhpCheck.setSelection(false);
      ntNhpCheck.setEnabled(false);
      ntLtbCheck.setSelection(false);
      ntLtbCheck.setEnabled(false);
      wsoilSimplCheck.setSelection(false);
      wsoilSimplCheck.setEnabled(false);
      aggravateHorizontalCheck.setSelection(false);
      aggravateHorizontalCheck.setEnabled(false);
    }
    // These mirror the audit block in acceptBtnClicked, reading from the same current unit.
    if (showAudit) {
      Unit unit = Globals.coreWorker.getCurrentUnit();
      if (unit != null) {
        isAuditCheck.setSelection(unit.isAudit());
      }
      if (unit != null && unit.getRecsData() != null) {
        // Double.toString formats a whole number with a decimal part; a set point of 20 appears as
        // "20.0", which is parsed back when the dialog is accepted.
        minTempEdit.setText(Double.toString(unit.getRecsData().mHeatingSetPoint));
        maxTempEdit.setText(Double.toString(unit.getRecsData().mCoolingSetPoint));
      }
    }
    if (Config.ALLOW_MULTIPLE_BODIES) {
      this.showMultipleBodiesResult.setSelection(this.mProject.mShowMultipleBodiesCalculation);
    }
    windowArea30PcCheck.setSelection(mProject.isRecsWindowArea30Pc());
    // Negated, as in acceptBtnClicked, because the check box shows the inverse of the stored flag.
    this.simpleVentilationProfileCheck.setSelection(!mProject.isVentilationProfileSimplePercentage());
    // The stored flag is inverted for display, so a project that counts north windows in Aenv
    // shows an unchecked box.
    this.mDoNotConsiderNorthOrientWindowAreaCheck.setSelection(!this.mProject.mConsiderNorthWindowsAreaInAenv);
    this.mNorthShadings.setSelection(this.mProject.mSimplifiedNorthShadingsAlwaysWithout);
    this.mSummerEqualWinterExistingShadingsCheck
    .setSelection(this.mProject.mSummerShadingEqualWinterAffectsAll);
    this.mHourDateEqualToAll.setSelection(this.mProject.getSurveyDateAndHourEqual());
    this.exportPotentialReportCheck.setSelection(this.mProject.exportImprovementMeasuresPotentialCalculation());
    this.twoVentilationReportsCheck.setSelection(
        Globals.pref.getBooleanPreference("EXPORT_TWO_VENTILATION_REPORTS", false));
    this.ventilatorConsumptionManualSce.setSelection(this.mProject.mUseManualSceVConsumptionAfterJuly2021);
  }

  /**
   * The project variable is written as soon as the box is toggled. Closing the window without
   * accepting does not undo it.
   */
  private void blindBoxOptionCheckChanged() {
    this.mProject.setVar("BLIND_BOX_IS_WITH_ENU",
        this.blindBoxOptionCheck.getSelection());
  }

  /**
   * Applied immediately and stored inverted, so checking the box sets
   * mConsiderNorthWindowsAreaInAenv to false.
   */
  private void considerNorthOrientWindowAreaChecked() {
    this.mProject.mConsiderNorthWindowsAreaInAenv =
        !this.mDoNotConsiderNorthOrientWindowAreaCheck.getSelection();
  }

  /**
   * Applied immediately, so the north-shading question in acceptBtnClicked sees this value even if
   * nothing else changes.
   */
  private void northShadingsChecked() {
    this.mProject.mSimplifiedNorthShadingsAlwaysWithout =
        this.mNorthShadings.getSelection();
  }

  /**
   * When the project already holds the same value, the method returns without asking anything.
   * Otherwise the new value is stored in the project at once. The user is then asked whether to
   * save it as the default under DEFAULT_SUMMER_SHADING_EQUAL_WINTER_AFFECTS_ALL. Answering No
   * changes only this project.
   */
  private void summerEqualWinterExistingShadingsChecked() {
    if (this.mProject.mSummerShadingEqualWinterAffectsAll ==
        this.mSummerEqualWinterExistingShadingsCheck.getSelection()) {
      return;
    }
    this.mProject.mSummerShadingEqualWinterAffectsAll = this.mSummerEqualWinterExistingShadingsCheck.getSelection();
    final String mesg = "Deseja que a opção passe a ser por defeito?";
    final int resp = GUIAux.showQuestionMessage(shell, "Opção por defeito", mesg, SWT.YES | SWT.NO);
    if (resp == SWT.YES) {
      Globals.pref.setPreference("DEFAULT_SUMMER_SHADING_EQUAL_WINTER_AFFECTS_ALL",
          this.mProject.mSummerShadingEqualWinterAffectsAll);
    }
  }
}
