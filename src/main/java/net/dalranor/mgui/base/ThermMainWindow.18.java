package net.dalranor.mgui.base;

import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridgeData;
import net.dalranor.utils.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Main window shell. Each per-document lock button flips a project-wide "all units share this
 * document" flag, kept separately for EHSC units and for all other unit types.
 */
public class ThermMainWindow extends Shell
{
  private Tree fractionView;

  private Text perRepEdit;
  private Text fcEdit;
  private Text ventCEdit;
  private Text levEdit;
  private Text soltEdit;
  private Label perRepDelBtn;
  private Label ventCDelBtn;
  private Label fcDelBtn;
  private Label levDelBtn;
  private Label soltDelBtn;

  private Label lockImageBtn;
  private Label lockRPBtn;
  private Label lockFCBtn;
  private Label lockVentBtn;
  private Label lockLevBtn;
  private Label lockSCEERBtn;
  private Label lockDocsBtn;

  /**
   * Shows a warning only when an active project exists and its blind box linear thermal bridges
   * report an error. The automatic correction runs only on an explicit YES. Any other answer
   * leaves the project untouched.
   */
  void checkBlindBoxesVersionAreCorrect()
  {
    Project project = Globals.coreWorker.getActiveProject();

    boolean showWarning = false;
    // With no active project, showWarning stays false and nothing is shown, so project is never
    // null when it reaches the correction call.
    if (project != null)
      showWarning = LinearThermalBridgeData.blindBoxLTBHasError(project);

    if (showWarning)
    {
      String mesg = "Este processo poderá possuir uma incorrecção na medição do comprimento das pontes térmicas lineares das caixas de estore.\n" +
              "Para corrigir a situação manualmente deverá editar a PTL de caixa de estore e voltar a calcular o comprimento da mesma.\n" +
              "\nPode optar por corrigir o problema automaticamente na próxima janela.";
      GUIAux.showWarningMessage(this, "", mesg);

      mesg = "Quer corrigir problema automaticamente (aconselhável para processos em curso)?";
      int resp = GUIAux.showQuestionMessage(this, "Corrigir problema com caixas de estore", mesg, SWT.YES | SWT.NO);

      if (resp == SWT.YES)
        LinearThermalBridgeData.correctBlindBoxError(project);
    }
  }

  /**
   * Prefixes aValue with aFirstChar. A single space is inserted only when numberLessThanXChars
   * reports the number as shorter than 6 characters, so longer values are written flush against
   * the prefix.
   */
  private String getIndicatorValueWithSeparator(double aValue, String aFirstChar)
  {
    boolean hasSpace = false;

    if (StringUtils.numberLessThanXChars(aValue, 6))
      hasSpace = true;

    String separator = "";
    if (hasSpace)
      separator = " ";

    // The double is concatenated with Java's default formatting, so 12.5 with "A" gives "A 12.5",
    // and a whole value such as 3.0 keeps its ".0".
    return aFirstChar + separator + aValue;
  }

  /**
   * Returns the unit named by the first selected tree item, or null after a warning when nothing
   * usable is selected or no unit matches the item text. Callers must handle null.
   */
  private Unit getSelectedUnit()
  {
    TreeItem[] selectedLst = fractionView.getSelection();

    boolean noneSelected = false;
    if (selectedLst.length == 0)
      noneSelected = true;
    else if (selectedLst[0].getParent() == null)
      noneSelected = true;

    if (noneSelected)
    {
      String mssg = "Nenhuma fracção seleccionada";
      GUIAux.showWarningMessage(this, "Remover fracção", mssg);

      return null;
    }

    Project project = Globals.coreWorker.getActiveProject();
    // Units are looked up by the item's display text, so two units with the same name resolve to
    // whichever one getFractionByName returns.
    Unit unit = project.getFractionByName(selectedLst[0].getText());
    if (unit == null)
    {
      String mssg = "Não foi possível obter a fracção seleccionada";
      GUIAux.showWarningMessage(this, "Remover fracção", mssg);

      return null;
    }

    return unit;
  }

  /*
    Documents lock buttons clicked
  */
  protected void lockRPBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      // EHSC units use the m_allREH* flags and pass true to firstProjectLockedUnitDocuments. Every
      // other unit type shares the m_allRECS* flags and passes false.
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHRPDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo relatório de peritagem para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório de peritagem", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHRPDocumentsAreEqual = true;
          // The flag is set before propagation. The key string "PQ_REPORT" must match the one read
          // back by getPathVar below.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "PQ_REPORT");
        }
        else
          project.m_allREHRPDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSRPDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo relatório de peritagem para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório de peritagem", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSRPDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "PQ_REPORT");
        }
        else
          project.m_allRECSRPDocumentsAreEqual = false;
      }

      // Icons are refreshed before the field so the lock image matches the new flag even if
      // reading the path fails.
      updateLockIconsTypes();

      perRepEdit.setText(unit.getPathVar("PQ_REPORT"));
      // The delete button is only ever enabled here, never disabled. An empty path leaves it in
      // whatever state it already had.
      if (!perRepEdit.getText().isEmpty())
        perRepDelBtn.setEnabled(true);
    }
  }

  protected void lockFCBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHFCDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de cálculo", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHFCDocumentsAreEqual = true;
          // "FC_REPORT" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "FC_REPORT");
        }
        else
          project.m_allREHFCDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSFCDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de cálculo", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSFCDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "FC_REPORT");
        }
        else
          project.m_allRECSFCDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      fcEdit.setText(unit.getPathVar("FC_REPORT"));
      if (!fcEdit.getText().isEmpty())
        fcDelBtn.setEnabled(true);
    }
  }

  protected void lockVentBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHRVDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo da ventilação para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de ventilação", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHRVDocumentsAreEqual = true;
          // "VENT_CALC_REPORT" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "VENT_CALC_REPORT");
        }
        else
          project.m_allREHRVDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSRVDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo da ventilação para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de ventilação", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSRVDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "VENT_CALC_REPORT");
        }
        else
          project.m_allRECSRVDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      ventCEdit.setText(unit.getPathVar("VENT_CALC_REPORT"));
      if (!ventCEdit.getText().isEmpty())
        ventCDelBtn.setEnabled(true);
    }
  }

  protected void lockLevBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHLevDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo levantamento para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar levantamento", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHLevDocumentsAreEqual = true;
          // "PQ_SURVEY" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "PQ_SURVEY");
        }
        else
          project.m_allREHLevDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSLevDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo levantamento para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar levantamento", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSLevDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "PQ_SURVEY");
        }
        else
          project.m_allRECSLevDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      levEdit.setText(unit.getPathVar("PQ_SURVEY"));
      if (!levEdit.getText().isEmpty())
        levDelBtn.setEnabled(true);
    }
  }

  protected void lockSCEERBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHRSolDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo cálculo do sistema solar para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório solar", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHRSolDocumentsAreEqual = true;
          // "SOLTERM_FILE" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "SOLTERM_FILE");
        }
        else
          project.m_allREHRSolDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSRSolDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo cálculo do sistema solar para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório solar", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSRSolDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "SOLTERM_FILE");
        }
        else
          project.m_allRECSRSolDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      soltEdit.setText(unit.getPathVar("SOLTERM_FILE"));
      if (!soltEdit.getText().isEmpty())
        soltDelBtn.setEnabled(true);
    }
  }

  protected void lockDocsBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHOtherDocumentsAreEqual)
        {
          String mssg = "Quer utilizar os mesmos documentos para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar documentos", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHOtherDocumentsAreEqual = true;
          // The key here is "OTHER DOCS" with a space. Unlike the single-path handlers, the result
          // is shown by rebuilding the documents table rather than by filling a text field.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "OTHER DOCS");
        }
        else
          project.m_allREHOtherDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSOtherDocumentsAreEqual)
        {
          String mssg = "Quer utilizar os mesmos documentos para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar documentos", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSOtherDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "OTHER DOCS");
        }
        else
          project.m_allRECSOtherDocumentsAreEqual = false;
      }

      updateLockIconsTypes();
      updateDocsTable();
    }
  }

  protected void lockImageBtnClick()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHProcessImagesAreEqual)
        {
          String mssg = "Quer utilizar a mesma imagem para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar imagens", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHProcessImagesAreEqual = true;
          // After propagation, the current unit's image path is redisplayed, so a newly shared
          // image shows immediately.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "IMAGE");
        }
        else
          project.m_allREHProcessImagesAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSProcessImagesAreEqual)
        {
          String mssg = "Quer utilizar a mesma imagem para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar imagens", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSProcessImagesAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "IMAGE");
        }
        else
          project.m_allRECSProcessImagesAreEqual = false;
      }

      updateLockIconsTypes();

      showFractionImage(unit.getImagePath());
    }
  }

  /**
   * Lock buttons are enabled only when getUnitLst(false) has more than one unit, since sharing
   * needs at least two. This assumes an active project exists; a null project would throw here.
   */
  protected void updateLockIconVisibility()
  {
    Project project = Globals.coreWorker.getActiveProject();
    List<Unit> units = project.getUnitLst(false);

    boolean enabled = false;
    if (units.size() > 1)
      enabled = true;

    lockImageBtn.setEnabled(enabled);
    lockRPBtn.setEnabled(enabled);
    lockFCBtn.setEnabled(enabled);
    lockVentBtn.setEnabled(enabled);
    lockLevBtn.setEnabled(enabled);
    lockSCEERBtn.setEnabled(enabled);
    lockDocsBtn.setEnabled(enabled);

    // Icons are refreshed after enabling, so they reflect the current flags even when the buttons
    // are disabled.
    updateLockIconsTypes();
  }

  /**
   * Sets each lock icon from the project flags of the current unit's type. With no current unit,
   * the icons keep their previous images.
   */
  protected void updateLockIconsTypes()
  {
    // Both images are fetched on every call; SWTResourceManager caches them by class and path.
    Image unlockedImage = SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png");
    Image lockedImage = SWTResourceManager.getImage(ThermMainWindow.class, "/lock-16.png");

    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (project.m_allREHProcessImagesAreEqual)
          lockImageBtn.setImage(lockedImage);
        else
          lockImageBtn.setImage(unlockedImage);

        if (project.m_allREHRPDocumentsAreEqual)
          lockRPBtn.setImage(lockedImage);
        else
          lockRPBtn.setImage(unlockedImage);

        if (project.m_allREHFCDocumentsAreEqual)
          lockFCBtn.setImage(lockedImage);
        else
          lockFCBtn.setImage(unlockedImage);

        if (project.m_allREHRVDocumentsAreEqual)
          lockVentBtn.setImage(lockedImage);
        else
          lockVentBtn.setImage(unlockedImage);

        if (project.m_allREHLevDocumentsAreEqual)
          lockLevBtn.setImage(lockedImage);
        else
          lockLevBtn.setImage(unlockedImage);

        if (project.m_allREHRSolDocumentsAreEqual)
          lockSCEERBtn.setImage(lockedImage);
        else
          lockSCEERBtn.setImage(unlockedImage);

        if (project.m_allREHOtherDocumentsAreEqual)
          lockDocsBtn.setImage(lockedImage);
        else
          lockDocsBtn.setImage(unlockedImage);
      }
      else
      {
        if (project.m_allRECSProcessImagesAreEqual)
          lockImageBtn.setImage(lockedImage);
        else
          lockImageBtn.setImage(unlockedImage);

        if (project.m_allRECSRPDocumentsAreEqual)
          lockRPBtn.setImage(lockedImage);
        else
          lockRPBtn.setImage(unlockedImage);

        if (project.m_allRECSFCDocumentsAreEqual)
          lockFCBtn.setImage(lockedImage);
        else
          lockFCBtn.setImage(unlockedImage);

        if (project.m_allRECSRVDocumentsAreEqual)
          lockVentBtn.setImage(lockedImage);
        else
          lockVentBtn.setImage(unlockedImage);

        if (project.m_allRECSLevDocumentsAreEqual)
          lockLevBtn.setImage(lockedImage);
        else
          lockLevBtn.setImage(unlockedImage);

        if (project.m_allRECSRSolDocumentsAreEqual)
          lockSCEERBtn.setImage(lockedImage);
        else
          lockSCEERBtn.setImage(unlockedImage);

        if (project.m_allRECSOtherDocumentsAreEqual)
          lockDocsBtn.setImage(lockedImage);
        else
          lockDocsBtn.setImage(unlockedImage);
      }
    }
  }

  //Unite processes
  private void uniteProcesses()
  {
    // Fewer than two open projects cannot be merged, so the user is warned and nothing changes.
    if (Globals.coreWorker.projectLst.size() < 2)
    {
      String mesg = "Não existem processos suficientes para unir";
      GUIAux.showWarningMessage(this, "Unir processos", mesg);

      return;
    }

    Project base = Globals.coreWorker.getActiveProject();
    if (base == null)
      return;

    // The active project is named as the base so the user knows which project the others are
    // merged into.
    String mesg = "Quer unir todos os processo abertos?\n" +
            "O projeto base é o " + base.getName() + ".";
    int resp = GUIAux.showQuestionMessage(this, "Unir processos", mesg, SWT.YES | SWT.NO);

    if (resp != SWT.YES)
      return;

    Globals.coreWorker.uniteAllOpenProcesses();

    // The fraction tree is rebuilt after the merge because the unit set may have changed.
    updateFractions();
  }

  /**
   * Replaces the main unit with its global-results improvement measure, either for the current
   * unit only or, if the user chooses, for all units. Asks twice, and the second confirmation is
   * always required before the data is changed.
   */
  private void convertGlobalMeasureToPrincipal()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null)
      return;

    boolean convertAll = false;
    Project project = unit.getProject();
    // The "all units" question is asked only when there is more than one principal unit. Otherwise
    // convertAll stays false.
    if (ProjectData.hasMoreThanOnePrincipalUnit(project))
    {
      String mesg = "O projeto possui mais do que uma fração.\n" +
              "Quer converter as medidas de melhoria globais de todas as frações?";
      int resp = GUIAux.showQuestionMessage(this, "Converter medidas", mesg, SWT.YES | SWT.NO);

      if (resp == SWT.YES)
        convertAll = true;
    }

    boolean hasGlobalMeasure = ImprovementMeasureData.HasGlobalResultsMeasure(unit);

    //Check others
    if (convertAll && !hasGlobalMeasure)
    {
      for (Unit u : project.getUnitLst(false))
      {
        if (ImprovementMeasureData.HasGlobalResultsMeasure(u))
          hasGlobalMeasure = true;
      }
    }

    if (hasGlobalMeasure)
    {
      String mesg = "A conversão da medida de melhoria global para principal irá substituir a fração principal. " +
              "Por segurança deverá utilizar uma cópia do ficheiro para efetuar esta ação.\n" +
              "Quer continuar?";
      int resp = GUIAux.showQuestionMessage(this, "Converter medidas", mesg, SWT.YES | SWT.NO);

      if (resp != SWT.YES)
        return;

      // Passing convertAll makes the replacement apply to every unit rather than just this one.
      // The dialog warns that this overwrites the main fraction.
      ImprovementMeasureData.ReplaceMainUnitWithGlobalImprovement(unit, convertAll);
    }
    else
    {
      String mesg = "A fração não possui uma medida de melhoria que represente os resultados globais da implementação de todas as medidas.\n" +
              "Não é possível continuar";
      GUIAux.showWarningMessage(this, "Converter medidas", mesg);
    }

    // updateFractions also runs after the "nothing to convert" warning and when the user has only
    // declined the first question.
    updateFractions();
  }

  /**
   * Pairs a menu label with its page names. The private constructor still allows construction from
   * within ThermMainWindow.
   */
  class VirtualMenuItem
  {
    String mMenuName, mPages[];

    private VirtualMenuItem(String aMenuName, String[] aPages)
    {
      mMenuName = aMenuName;
      mPages = aPages;
    }
  }
}
