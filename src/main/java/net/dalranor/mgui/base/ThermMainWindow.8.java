package net.dalranor.mgui.base;

import java.io.File;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ThermMainWindow extends Shell {
  private Font fontBold = null;
  private Label certImageLabel;
  private Text projDescriptionMemo;
  private Label nicIEErefLabel;
  private Label label_51;
  private Label classLabel;
  private Label labelNa;
  private Label label_53;
  private Label label_40;
  private Label label_45;
  private Label labelNac;
  private Label label_43;
  private Label label_38;
  private Label nvcIEEtrefLabel;
  private Label ntcIEELabel;
  private Label ntIEErefLabel;
  private Label nvIEErenLabel;
  private Label nacLabel;
  private Label niILabel;
  private Label naIEESLabel;
  private Label imageLabel;
  private Label statusLabel;
  private Label lblNewLabel_2;
  private Label ntcNtRLbl;
  private Label lblNicni;
  private Label label_3;
  private Label nicLimitLabel;
  private Label nicNiLimitLabel;
  private Label nicNiLabel;
  private Label nvcLimitLabel;
  private Label ntcIEELimitLabel;
  private Label ntcNtRLimitLbl;
  private Label classLimitLabel;
  private Label lblNvcnv;
  private Label nvcNvLabel;
  private Label nvcNvLimitLabel;
  private Label mIeesLimitLbl;
  private Label mIeesRelLimitLbl;


  /**
   * Every result label is reset to "--" and default colour first, so that with no current unit, or
   * when switching unit types, no stale value or colour from the previous unit remains.
   */
  private void updateUnitResults() {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    nicIEErefLabel.setText("--");
    
    niILabel.setText("--");
    nvcIEEtrefLabel.setText("--");
    nvIEErenLabel.setText("--");
    nacLabel.setText("--");
    naIEESLabel.setText("--");
    ntcIEELabel.setText("--");
    ntIEErefLabel.setText("--");
    ntcNtRLbl.setText("--");
    classLabel.setText("--");
    classLimitLabel.setText("--");
    nicLimitLabel.setText("--");
    nvcLimitLabel.setText("--");
    ntcIEELimitLabel.setText("--");
    
    nicNiLimitLabel.setText("--");
    nicNiLabel.setText("--");
    nvcNvLabel.setText("--");
    nvcNvLimitLabel.setText("--");
    ntcNtRLimitLbl.setText("--");
    
    int color = SWT.COLOR_WIDGET_FOREGROUND;
    Display display = Display.getCurrent();
    nicIEErefLabel.setForeground(display.getSystemColor(color));
    nvcIEEtrefLabel.setForeground(display.getSystemColor(color));
    nacLabel.setForeground(display.getSystemColor(color));
    ntcIEELabel.setForeground(display.getSystemColor(color));
    classLabel.setForeground(display.getSystemColor(color));
    ntcNtRLbl.setForeground(display.getSystemColor(color));
    
    nicNiLabel.setForeground(display.getSystemColor(color));
    nvcNvLabel.setForeground(display.getSystemColor(color));
    
    int gColor = SWT.COLOR_DARK_GREEN;
    int rColor = SWT.COLOR_DARK_RED;
    int bColor = SWT.COLOR_WIDGET_FOREGROUND;
    
    if (unit != null) {
      CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);
      
      if (unit.getUnitType() == UnitTypeEn.EHSC) {
        lblNvcnv.setVisible(true);
        nvcNvLabel.setVisible(true);
        nvcNvLimitLabel.setVisible(true);
        
        nicLimitLabel.setVisible(true);
        nicNiLimitLabel.setVisible(true);
        
        labelNa.setText("Na");
        label_38.setText("Nic");
        label_40.setText("Ni");
        label_43.setText("Nvc");
        label_45.setText("Nv");
        label_51.setText("Ntc");
        label_53.setText("Nt");
        lblNicni.setText("Nic/Ni");
        lblNewLabel_2.setText("Ntc/Nt");
        mIeesLimitLbl.setVisible(false);
        mIeesRelLimitLbl.setVisible(false);
        
        labelNac.setVisible(true);
        labelNac.setText("Eren,v");
        nacLabel.setVisible(true);
        labelNa.setVisible(true);
        labelNa.setText("Eren,v,min");
        naIEESLabel.setVisible(true);
        naIEESLabel.setText("--");
        label_3.setVisible(true);
        label_3.setText("--");
        
        // Calculation models from eJUL_2021 on relabel the renewable row from "Eren,v" to
        // "Ren,hab"; the comparison relies on toValue() growing with newer models.
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          labelNac.setText("Ren,hab");
          labelNa.setText("Ren,hab,min");
          
        }
        
        
        // A limit of zero or below means no limit applies: the limit label keeps "--" and the
        // value is never coloured red.
        DL118Limits.RehIndicatorLimits limits = DL118Limits.getRehIndicators(unit);
        if (limits.mNicLimit > 0.0) {
          nicLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNicLimit, "\u2264"));
        }
        if (limits.mNvcLimit > 0.0) {
          nvcLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNvcLimit, "\u2264"));
        }
        if (limits.mNtcLimit > 0.0) {
          ntcIEELimitLabel.setText(getIndicatorValueWithSeparator(limits.mNtcLimit, "\u2264"));
        }
        
        
        if (limits.mNicNiRelLimit > 0.0) {
          nicNiLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNicNiRelLimit, "\u2264"));
        }
        if (limits.mNvcNvRelLimit > 0.0) {
          nvcNvLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNvcNvRelLimit, "\u2264"));
        }
        if (limits.mNtcNtRelLimit > 0.0) {
          ntcNtRLimitLbl.setText(getIndicatorValueWithSeparator(limits.mNtcNtRelLimit, "\u2264"));
        }
        
        // Class "F" is treated as having no class limit, so the label stays "--"; mClasseLimit
        // must not be null or equals throws.
        if (!limits.mClasseLimit.equals("F")) {
          classLimitLabel.setText("\u2264 " + limits.mClasseLimit);
        }
        
        
        
        // Each indicator starts green and turns red only when it exceeds a positive limit, e.g.
        // Nic 120 against limit 100 is red, and against limit 0 it stays green.
        color = gColor;
        if (limits.mNic > limits.mNicLimit && limits.mNicLimit > 0.0) {
          color = rColor;
        }
        nicIEErefLabel.setText(Double.toString(limits.mNic));
        
        niILabel.setText(Double.toString(limits.mNi));
        nicIEErefLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNicNiRel > limits.mNicNiRelLimit && limits.mNicNiRelLimit > 0.0) {
          color = rColor;
        }
        nicNiLabel.setText(Double.toString(limits.mNicNiRel));
        nicNiLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNvc > limits.mNvcLimit && limits.mNvcLimit > 0.0) {
          color = rColor;
        }
        nvcIEEtrefLabel.setText(Double.toString(limits.mNvc));
        nvIEErenLabel.setText(Double.toString(limits.mNv));
        nvcIEEtrefLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNvcNvRel > limits.mNvcNvRelLimit && limits.mNvcNvRelLimit > 0.0) {
          color = rColor;
        }
        nvcNvLabel.setText(Double.toString(limits.mNvcNvRel));
        nvcNvLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNtc > limits.mNtcLimit && limits.mNtcLimit > 0.0) {
          color = rColor;
        }
        ntcIEELabel.setText(Double.toString(limits.mNtc));
        ntcIEELabel.setForeground(display.getSystemColor(color));
        
        ntIEErefLabel.setText(Double.toString(limits.mNt));
        
        color = gColor;
        if (limits.mNtcNtRel > limits.mNtcNtRelLimit && limits.mNtcNtRelLimit > 0.0) {
          color = rColor;
        }
        ntcNtRLbl.setText(Double.toString(limits.mNtcNtRel));
        ntcNtRLbl.setForeground(display.getSystemColor(color));
        
        
        // The class label reuses the colour left by the Ntc/Nt check above, so reordering these
        // blocks changes the class colour.
        classLabel.setText(limits.mClasse);
        classLabel.setForeground(display.getSystemColor(color));
        
        
        // The renewable share is inverted, being a minimum: it starts red and turns green only
        // when strictly above a positive minimum, so a value equal to the minimum stays red.
        color = rColor;
        if (limits.mErenAffected > limits.mErenAffectedMin && limits.mErenAffectedMin > 0.0) {
          color = gColor;
        }
        
        nacLabel.setText(Double.toString(limits.mErenAffected));
        // Without a positive minimum, the renewable value keeps the default foreground set at the
        // top, and its minimum labels keep "--".
        if (limits.mErenAffectedMin > 0.0) {
          nacLabel.setForeground(display.getSystemColor(color));
          naIEESLabel.setText(Double.toString(limits.mErenAffectedMin));
          
          label_3.setText(getIndicatorValueWithSeparator(limits.mErenAffectedMin, "\u2265"));
        }
        
      }
      else {
        // Non-EHSC units reuse the same labels for the IEE indicators, so the visibility and
        // captions set here must undo those set by the EHSC branch.
        nvcNvLabel.setVisible(false);
        nvcNvLimitLabel.setVisible(false);
        label_3.setVisible(false);
        nicLimitLabel.setVisible(false);
        mIeesLimitLbl.setVisible(true);
        nicNiLimitLabel.setVisible(false);
        nvcLimitLabel.setVisible(false);
        
        labelNac.setVisible(true);
        labelNac.setText("IEEs,calc");
        nacLabel.setVisible(true);
        labelNa.setVisible(true);
        naIEESLabel.setVisible(true);
        
        mIeesRelLimitLbl.setVisible(true);
        
        labelNa.setText("IEEs");
        label_38.setText("IEEs,ref");
        label_40.setText("IEEs/ref");
        lblNicni.setText("IEEt");
        label_43.setText("IEEt,ref");
        label_45.setText("IEEren");
        label_51.setText("IEE");
        label_53.setText("IEE,ref");
        lblNewLabel_2.setText("R");
        
        
        mIeesLimitLbl.setText("--");
        mIeesRelLimitLbl.setText("--");
        ntcNtRLimitLbl.setText("--");
        // An empty text, rather than "--", hides the Ntc limit, which has no counterpart among the
        // IEE indicators.
        ntcIEELimitLabel.setText("");
        
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          lblNvcnv.setVisible(true);
          nvcNvLabel.setVisible(true);
          labelNac.setText("IEEs");
          labelNa.setText("IEEfossil,s");
          lblNvcnv.setText("Ren,cs");
          label_40.setText("IEEfos/ref");
        }
        else {
          lblNvcnv.setVisible(false);
        }
        
        DL118Limits.RecsIndicatorLimits limits = DL118Limits.getRecsIndicators(unit);
        nacLabel.setText(Double.toString(limits.mIeesCalc));
        
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          naIEESLabel.setText(Double.toString(limits.mIeesVer));
          
          color = bColor;
          // A negative Ren,cs value is shown as "--" in the default colour; a non-negative value
          // is only coloured when a positive minimum exists, and reaching the minimum exactly
          // counts as green.
          if (limits.mRencs >= 0.0) {
            if (limits.mRencsMin > 0.0) {
              color = rColor;
              if (limits.mRencs >= limits.mRencsMin) {
                color = gColor;
              }
            }
            nvcNvLabel.setText(Double.toString(limits.mRencs));
          }
          else {
            nvcNvLabel.setText("--");
          }
          nvcNvLabel.setForeground(display.getSystemColor(color));
          
          if (limits.mRencsMin > 0.0) {
            nvcNvLimitLabel.setVisible(true);
            nvcNvLimitLabel.setText(getIndicatorValueWithSeparator(limits.mRencsMin, "\u2265"));
          }
          else {
            nvcNvLimitLabel.setVisible(false);
            nvcNvLimitLabel.setText("--");
          }
        }
        else {
          naIEESLabel.setText(Double.toString(limits.mIeesFossil));
        }
        
        
        // Before eJUL_2021 the IEEs value is always shown in the default colour; afterwards it is
        // red only when mIeesVer exceeds a positive limit.
        color = gColor;
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          if (limits.mIeesVer > limits.mIeesLimit && limits.mIeesLimit > 0.0) {
            color = rColor;
          }
        }
        else {
          color = bColor;
        }
        
        
        // A negative IEEs limit overrides any colour chosen above with the default colour.
        if (limits.mIeesLimit < 0.0) {
          color = bColor;
        }
        
        naIEESLabel.setForeground(display.getSystemColor(color));
        
        if (limits.mIeesLimit > 0.0) {
          mIeesLimitLbl.setText(getIndicatorValueWithSeparator(limits.mIeesLimit, "\u2264"));
        }
        
        nicIEErefLabel.setText(Double.toString(limits.mIeesRef));
        
        
        niILabel.setText(Double.toString(limits.mIeesIeesRefRel));
        
        
        // The relative limit is shown only when the absolute IEEs limit is positive, whatever
        // mIeesIeesRefRelLimit itself holds.
        if (limits.mIeesLimit > 0.0) {
          mIeesRelLimitLbl.setText(getIndicatorValueWithSeparator(limits.mIeesIeesRefRelLimit, "\u2264"));
        }
        
        nicNiLabel.setText(Double.toString(limits.mIeet));
        nvcIEEtrefLabel.setText(Double.toString(limits.mIeetRef));
        nvIEErenLabel.setText(Double.toString(limits.mIeeRen));
        ntcIEELabel.setText(Double.toString(limits.mIee));
        ntIEErefLabel.setText(Double.toString(limits.mIeeRef));
        
        color = gColor;
        if (limits.mR > limits.mRLimit && limits.mRLimit > 0.0) {
          color = rColor;
        }
        ntcNtRLbl.setText(Double.toString(limits.mR));
        ntcNtRLbl.setForeground(display.getSystemColor(color));
        
        
        if (limits.mRLimit > 0.0) {
          ntcNtRLimitLbl.setText(getIndicatorValueWithSeparator(limits.mRLimit, "\u2264"));
        }
        
        // As in the EHSC branch, the class colour follows the R check just above.
        classLabel.setText(limits.mClasse);
        classLabel.setForeground(display.getSystemColor(color));
        
        if (!limits.mClasseLimit.equals("F")) {
          classLimitLabel.setText("\u2264 " + limits.mClasseLimit);
        }
      }
      
    }
    
  }


  /**
   * A null or blank name clears the image, but a path that is missing or is not a regular file
   * leaves the current image unchanged.
   */
  private void showFractionImage(String aFileName) {
    if (aFileName == null) {
      certImageLabel.setImage(null);
    }
    else if (aFileName.trim().isEmpty()) {
      certImageLabel.setImage(null);
    }
    else {
      File file = new File(aFileName);
      if (!file.exists() || !file.isFile()) {
        return;
      }
      try {
        Display display = Display.getDefault();
        Image img = new Image(display, aFileName);

        // Fit the image into the label, keeping its aspect ratio and centering it
        double scalex = 1.0;
        double scaley = 1.0;
        double fscale = 1.0;
        
        int cellWidth = certImageLabel.getBounds().width;
        int cellHeight = certImageLabel.getBounds().height;
        
        // The larger of the two ratios is used so that the whole image fits in the label, e.g. a
        // 400x200 image in a 100x100 cell gives ratios 4 and 2, scale 4, a drawn size of 100x50
        // and a vertical offset of 25.
        scalex = (double) img.getBounds().width / (double) cellWidth;
        scaley = (double) img.getBounds().height / (double) cellHeight;
        fscale = scalex;
        if (scaley > fscale) {
          fscale = scaley;
        }
        int wsize = (int) (img.getBounds().width / fscale);
        int hsize = (int) (img.getBounds().height / fscale);
        
        int xpos = (cellWidth - wsize) / 2;
        int ypos = (cellHeight - hsize) / 2;
        
        // The canvas matches the label size, so the margins around the centred image stay as the
        // new image's initial content. The GC and source image are disposed here because SWT
        // resources are not garbage collected. The previous label image is not disposed.
        Image scaled = new Image(Display.getDefault(), cellWidth, cellHeight);
        GC gc = new GC(scaled);

        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);

        gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, xpos, ypos, wsize, hsize);
        gc.dispose();
        img.dispose();

        certImageLabel.setImage(scaled);

      }
      catch (SWTException e) {
        String mesg = "A imagem escolhida não é suportada.";

        GUIAux.showWarningMessage(this, "Erro", mesg);
      }
    }
  }

  
  private void updateProjectDescription() {
    Project pactive = Globals.coreWorker.getActiveProject();
    if (pactive != null) {
      String text_des = pactive.getDescription();
      // The stored description passes through coreWorker.getText with the project before it is
      // shown.
      String text = Globals.coreWorker.getText(text_des, pactive);
      projDescriptionMemo.setText(text);
    }
    else {
      projDescriptionMemo.setText("");
    }
  }
  
  private void setFractionActive(String aFracName) {
    Project project = Globals.coreWorker.getActiveProject();
    if (project == null) {
      return;
    }
    
    // An unknown fraction name clears the status bar and returns before the active unit changes,
    // so the previous unit stays selected.
    Unit frac = project.getFractionByName(aFracName);
    if (frac == null) {
      imageLabel.setImage(null);
      statusLabel.setText("");
      imageLabel.setEnabled(false);
      statusLabel.setEnabled(false);
      return;
    }
    
    // For an improvement measure, its measure is looked up on the master fraction by this
    // fraction's id. If the master is missing, the status text has no designation. If the master
    // exists but has no matching measure, a warning is shown and selection still continues.
    if (frac.isImprovementMeasure()) {
      int master_id = frac.getImprovementAssociatedToFId();
      Unit master_frac = project.getFraction(master_id);
      
      String sbar_mssg = "Fração virtual - medida de melhoria - ";

      if (master_frac != null) {
        ImprovementMeasure ass_measure = master_frac.getImprovementMeasureAssociatedWithFId(frac.getUnitId());
        if (ass_measure == null) {
          String mssg = "Seleccionou uma fração virtual que não está associada a nenhuma medida de melhoria";
          
          GUIAux.showWarningMessage(this, "Aviso", mssg);
        }
        else {
          sbar_mssg += ass_measure.getDesignation();
        }
      }
      
      statusLabel.setText(sbar_mssg);
      imageLabel.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/bulb_16.png"));
      statusLabel.setFont(fontBold);
      imageLabel.setEnabled(true);
      statusLabel.setEnabled(true);
    }
    else {
      imageLabel.setImage(null);
      statusLabel.setText("");
      imageLabel.setEnabled(false);
      statusLabel.setEnabled(false);
    }
    
    
    // Menus and property panels are rebuilt only when setting the active unit actually yields a
    // current unit.
    Globals.coreWorker.setActiveUnit(aFracName);
    if (Globals.coreWorker.getCurrentUnit() != null) {
      createPopupMenus();
      populateFractionProperties();
      populateFractionComponents();
      
      updateLockIconsTypes();
    }
  }
}
