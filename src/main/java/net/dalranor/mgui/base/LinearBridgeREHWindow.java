/*
 * Runs a modal SWT dialog for creating, editing, browsing and deleting the linear thermal bridges
 * of the current unit. Every widget handler writes into a working copy, mLbridge. That copy starts
 * as a clone of the bridge passed to open (held in mOldBrigde) or as a fresh bridge. setUp fills
 * the combos after createContents has built them. setBaseFromExisting and then setActiveFields
 * push the copy's state back into the widgets, decide which controls are enabled and refresh the
 * shown length and Ψ through setCompData. Add and Apply validate the copy and store it in the
 * unit. Prev, Next and Remove swap in another bridge. Any edit sets mChanged, which makes leaving
 * or navigating ask before discarding.
 */
package net.dalranor.mgui.base;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.win.WindowContourWindow;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.LTBMethodTypeEn;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

class LinearBridgeREHWindow extends Dialog  implements BaseDialogInterface
{
  /**
   * Working copy that every handler edits. It is only placed into the unit by Add or Apply, and
   * after either of them it is replaced by a fresh clone.
   */
  private LinearThermalBridge mLbridge = null;
  
  /**
   * Bridge held by the unit that the working copy came from, or null when the copy is new. Apply
   * replaces this object, Remove deletes it, and Prev/Next navigate from its name.
   */
  private LinearThermalBridge mOldBrigde = null;
  
  /**
   * Set by every edit handler and cleared after a successful Add, Apply or navigation. When set,
   * Exit, Prev and Next ask before throwing edits away.
   */
  private boolean mChanged = false;
  
  /**
   * True only for projects flagged as existing buildings. It enables the simplified-calculation
   * combo and the switch in setActiveFields.
   */
  private boolean mCanBeSimplified = false;
  
  /**
   * Project-level simplification default, used when a bridge's simplified mode is eBY_PROJECT. It
   * is only ever set to true, in setUp.
   */
  private boolean mDefaultSimplified = false;
  
  /**
   * This holds the effective simplified state, worked out in setActiveFields. In the eBY_PROJECT
   * branch it follows the project default.
   */
  private boolean mIsSimplified = false;
  
  /**
   * Only sets the dialog title here; the shell and its widgets are built later in open.
   */
  LinearBridgeREHWindow( Shell aParent)
  {
      super(aParent);
      setText( "Ponte térmica linear");
  }
  
  /**
   * Opens the dialog for a new bridge; same as open(null).
   */
  @Override
  public LinearThermalBridge open()
  {
    return open(null);
  }
  
  /**
   * The argument must be a LinearThermalBridge or null, since it is cast directly. createContents
   * must run before setUp because setUp fills widgets that createContents creates. The loop keeps
   * dispatching events until the shell is disposed by Exit or the window close. An exception
   * thrown by a handler is reported through sendCrashError, and the loop carries on instead of
   * leaving the dialog. The return value is whatever mResult holds at that point.
   */
  @Override
  public LinearThermalBridge open(Object aTbridge)
  {
    mOldBrigde = (LinearThermalBridge)aTbridge;
    
    createContents();
    shell.open();
    shell.layout();
    Display display = getParent().getDisplay();
    setUp();
    while( !shell.isDisposed())
    {
        try 
        {
            if( !display.readAndDispatch()) 
            {
                display.sleep();
            }
        } 
        catch(Exception e) 
        {
            Globals.coreWorker.sendCrashError(e, true);
        }
    }
    return mResult;
  }
  
  
  private LinearThermalBridge mResult;
  private Shell shell;
  private Label label;
  private Label label_2;
  private Combo ltbTypeCombo;
  private Label lblNome;
  private Text designationEdit;
  private Label labelIsolWallPosCombo;
  private Label labelIsolSlabPosCombo;
  private Combo isolWallPosCombo;
  private Combo isolSlabPosCombo;
  private Label lblEspaoNotil;
  private Combo nhpCombo;
  private Button setPsiCheck;
  private Text psiEdit;
  private Label label_16;
  private Text lbLengthEdit;
  private Label label_17;
  private Label lengthFunctionBtn;
  private Button addBtn;
  private Button cancelBtn;
  private Label label_18;
  private Label psiLabel;
  private Button applyBtn;
  private Button insulationWindCheck;
  private Button falseCeilingCheck;
  private Label prevBtn;
  private Label nextBtn;
  private Label remBtn;
  private Label lblMcalc;
  private Combo mCalcCombo;
  private Label windContBtn;
  private Composite composite;
  private Label lblClculoSimplificado;
  private Combo simplifiedCalculationCombo;
   
  private void createContents()
  {
     // The shell uses a seven-column grid. Each row below spans exactly seven cells. For example,
     // the name row is label 1 + text 3 + three 24-pixel icon labels = 7, and the length row is
     // label 3 + text 1 + "m" 1 + two icons = 7. Changing one span without changing another shifts
     // every later row.
     shell = new Shell(getParent(), 67680);
     
     Font font = Globals.coreWorker.normalFont;
     Font fontBold = Globals.coreWorker.boldFont;
     
     shell.setText( this.getText());
     shell.setSize( 384, 330);
     
     GridLayout gl_shell = new GridLayout( 7,false);
     shell.setLayout( gl_shell);
     
     label = new Label(shell, SWT.NONE);
     label.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
     label.setFont(fontBold);
     label.setText( "Ponte térmica linear");
     
     lblNome = new Label(shell, SWT.NONE);
     lblNome.setFont( font);
     lblNome.setText("Nome");
     
     designationEdit = new Text(shell, SWT.BORDER | SWT.SINGLE );
     designationEdit.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
     // designationEdited is only run when the name field loses focus, so Add and Apply call
     // forceFocus and staticDataEdited to commit a name that is still being typed.
     designationEdit.addFocusListener( new FocusAdapter()
       {
           public void focusLost(FocusEvent e)
           {
                // focusLost is also called when the shell is disposed on exit
                if( shell.isDisposed()) return;
                designationEdited();
           }
       });
     designationEdit.setFont( font);
     
     // Prev, Next and Remove are image labels that react to mouseDown rather than Buttons. Their
     // enabled state is not changed anywhere in this class.
     prevBtn = new Label(shell, SWT.NONE);
     GridData gd_prevBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
     gd_prevBtn.heightHint = 24;
     gd_prevBtn.widthHint = 24;
     prevBtn.setLayoutData(gd_prevBtn);
     prevBtn.addMouseListener(new MouseAdapter() {
       @Override
       public void mouseDown(MouseEvent e) {
         prevBtnClicked();
       }
     });
     prevBtn.setImage(SWTResourceManager.getImage(LinearBridgeREHWindow.class, "/arrow_left.png"));
     prevBtn.setFont(font);
     prevBtn.setAlignment(SWT.CENTER);
     
     nextBtn = new Label(shell, SWT.NONE);
     GridData gd_nextBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
     gd_nextBtn.heightHint = 24;
     gd_nextBtn.widthHint = 24;
     nextBtn.setLayoutData(gd_nextBtn);
     nextBtn.addMouseListener(new MouseAdapter() {
       @Override
       public void mouseDown(MouseEvent e) {
         nextBtnClicked();
       }
     });
     nextBtn.setImage(SWTResourceManager.getImage(LinearBridgeREHWindow.class, "/arrow_right.png"));
     nextBtn.setFont(font);
     nextBtn.setAlignment(SWT.CENTER);
     
     remBtn = new Label(shell, SWT.NONE);
     GridData gd_remBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
     gd_remBtn.heightHint = 24;
     gd_remBtn.widthHint = 24;
     remBtn.setLayoutData(gd_remBtn);
     remBtn.addMouseListener(new MouseAdapter() {
       @Override
       public void mouseDown(MouseEvent e) {
         remBtnClicked();
       }
     });
     remBtn.setImage(SWTResourceManager.getImage(LinearBridgeREHWindow.class, "/delete_16.png"));
     remBtn.setFont(font);
     remBtn.setAlignment(SWT.CENTER);
     
     label_2 = new Label(shell, SWT.NONE);
     label_2.setFont( font);
     label_2.setText("Tipo");
     
     ltbTypeCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY );
     ltbTypeCombo.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
     ltbTypeCombo.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            lbTypeWindowComboChanged();
         }
     });
     ltbTypeCombo.setFont( font);
     
     lblClculoSimplificado = new Label(shell, SWT.NONE);
     lblClculoSimplificado.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
     lblClculoSimplificado.setText("Cálculo simplificado");
     lblClculoSimplificado.setFont(font);
     
     // Items are added in setUp in SimplifiedMethodEn order, which setActiveFields relies on when
     // it selects by ordinal.
     simplifiedCalculationCombo = new Combo( shell, SWT.READ_ONLY); 
     simplifiedCalculationCombo.addSelectionListener(new SelectionAdapter() {
       @Override
       public void widgetSelected(SelectionEvent arg0) {
         simplifiedCalculationComboChanged();
       }
     });
     simplifiedCalculationCombo.setFont(font);
     simplifiedCalculationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
     
     lblMcalc = new Label(shell, SWT.NONE);
     lblMcalc.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
     lblMcalc.setText("Método de cálculo");
     lblMcalc.setFont(font);
     
     mCalcCombo = new Combo( shell, SWT.READ_ONLY); 
     mCalcCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
     mCalcCombo.addSelectionListener(new SelectionAdapter() {
       @Override
       public void widgetSelected(SelectionEvent e) {
         calcComboChanged();
       }
     });
     mCalcCombo.setFont(font);
     
     labelIsolWallPosCombo = new Label(shell, SWT.NONE);
     labelIsolWallPosCombo.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
     labelIsolWallPosCombo.setFont( font);
     labelIsolWallPosCombo.setText("Posição do isolamento na parede");
          
     isolWallPosCombo = new Combo( shell, SWT.BORDER | SWT.READ_ONLY);
     isolWallPosCombo.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
     isolWallPosCombo.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            wallInsPositionComboChanged();
         }
     });
     isolWallPosCombo.setFont( font);
     
     labelIsolSlabPosCombo = new Label(shell, SWT.NONE);
     labelIsolSlabPosCombo.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
     labelIsolSlabPosCombo.setFont( font);
     labelIsolSlabPosCombo.setText("Posição do isolamento na laje");
     
     isolSlabPosCombo = new Combo( shell, SWT.BORDER | SWT.READ_ONLY); 
     isolSlabPosCombo.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
     isolSlabPosCombo.addSelectionListener(new SelectionAdapter()
       {
           public void widgetSelected(SelectionEvent e)
           {
              slabInsPositionComboChanged();
           }
       });
     isolSlabPosCombo.setFont( font);
     
     lblEspaoNotil = new Label(shell, SWT.NONE);
     lblEspaoNotil.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1 ));
     lblEspaoNotil.setFont( font);
     lblEspaoNotil.setText( "Espaço não útil");
     
     nhpCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY );
     nhpCombo.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
     nhpCombo.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            nhPlaceComboChanged();
         }
     });
     nhpCombo.setFont( font);
     
     insulationWindCheck = new Button(shell, SWT.CHECK);
     insulationWindCheck.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
     insulationWindCheck.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            insulationWindChecked();
         }
     });
     insulationWindCheck.setText( "O isolamento toca no caixilho");
     insulationWindCheck.setFont( font);
     
     falseCeilingCheck = new Button(shell, SWT.CHECK);
     falseCeilingCheck.setLayoutData( new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
     falseCeilingCheck.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            falseCeilingChecked();
         }
     });
     falseCeilingCheck.setText( "Possui tecto falso");
     falseCeilingCheck.setFont( font);
     
     label_16 = new Label(shell, SWT.NONE);
     label_16.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
     label_16.setFont( font);
     label_16.setText("Comprimento da ponte térmica");
     
     lbLengthEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
     lbLengthEdit.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, false,false, 1,1));
     // A ModifyListener also fires on programmatic setText calls, including those in setCompData.
     // lengthEdited therefore compares the text with the stored rounded length before it treats
     // the change as a user edit.
     lbLengthEdit.addModifyListener(new ModifyListener()
       {
           public void modifyText(ModifyEvent e)
           {
               lengthEdited();
           }
       });
     lbLengthEdit.setFont( font);
     
     label_17 = new Label(shell, SWT.NONE);
     label_17.setFont( font);
     label_17.setText("m");
     
     lengthFunctionBtn = new Label(shell, SWT.CENTER);
     GridData gd_lengthFunctionBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
     gd_lengthFunctionBtn.heightHint = 24;
     gd_lengthFunctionBtn.widthHint = 24;
     lengthFunctionBtn.setLayoutData(gd_lengthFunctionBtn);
     lengthFunctionBtn.addMouseListener(new MouseAdapter() {
       @Override
       public void mouseDown(MouseEvent e) {
         lengthFormulaBtnClicked();
       }
     });
     lengthFunctionBtn.setFont(font);
     lengthFunctionBtn.setImage(SWTResourceManager.getImage(LinearBridgeREHWindow.class, "/calculator_icon_16.png"));
     
     windContBtn = new Label(shell, SWT.CENTER);
     GridData gd_windContBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
     gd_windContBtn.heightHint = 24;
     gd_windContBtn.widthHint = 24;
     windContBtn.setLayoutData(gd_windContBtn);
     windContBtn.addMouseListener(new MouseAdapter() {
       @Override
       public void mouseDown(MouseEvent e) {
         windContBtnClicked();
       }
     });
     windContBtn.setImage(SWTResourceManager.getImage(LinearBridgeREHWindow.class, "/window.png"));
     windContBtn.setFont(font);
     
     setPsiCheck = new Button(shell, SWT.CHECK);
     setPsiCheck.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
     setPsiCheck.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            setPsiChecked();
         }
     });
     setPsiCheck.setFont( font);
     setPsiCheck.setText( "Definir o Ψ directamente");
     
     psiEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
     psiEdit.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, false,false, 1,1));
     psiEdit.setFont( font);
     
     // These three unnamed labels are empty cells that fill the rest of the Ψ-checkbox row: 3 + 1
     // + 3 = 7 columns.
     Label label_8 = new Label(shell, SWT.NONE);
     
     Label label_11 = new Label(shell, SWT.NONE);
     
     Label label_13 = new Label(shell, SWT.NONE);
     
     label_18 = new Label(shell, SWT.NONE);
     label_18.setLayoutData( new GridData(SWT.RIGHT, SWT.CENTER, false,false, 1,1));
     label_18.setFont( fontBold);
     label_18.setText("Ψ = ");
     
     psiLabel = new Label(shell, SWT.NONE);
     psiLabel.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, false,false, 1,1));
     psiLabel.setFont( fontBold);
     // Placeholder text. setCompData only replaces it when the bridge reports a Ψ other than -1.0,
     // so it can stay visible for such bridges.
     psiLabel.setText("XXX");
     
     composite = new Composite( shell, SWT.NONE);
     GridLayout gl_composite = new GridLayout( 3,false);
     gl_composite.marginHeight = 0;
     gl_composite.marginWidth = 0;
     composite.setLayout(gl_composite);
     // The three action buttons share one right-aligned nested grid that spans the last five
     // columns of the bottom row.
     composite.setLayoutData( new GridData(SWT.RIGHT, SWT.CENTER, false,false, 5,1));
     
     cancelBtn = new Button(composite, SWT.PUSH);
     GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false,false, 1,1);
     gd_cancelBtn.widthHint = 80;
     cancelBtn.setLayoutData( gd_cancelBtn);
     cancelBtn.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            cancelBtnClicked();
         }
     });
     cancelBtn.setFont( font);
     cancelBtn.setText( "Sair");
     
     applyBtn = new Button(composite, SWT.PUSH);
     GridData gd_applyBtn = new GridData(SWT.LEFT, SWT.CENTER, false,false, 1,1);
     gd_applyBtn.widthHint = 80;
     applyBtn.setLayoutData( gd_applyBtn);
     applyBtn.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
             applyBtnClicked();
         }
     });
     applyBtn.setFont( font);
     applyBtn.setText( "Aplicar");
     
     addBtn = new Button(composite, SWT.PUSH);
     GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false,false, 1,1);
     gd_addBtn.widthHint = 80;
     addBtn.setLayoutData( gd_addBtn);
     addBtn.addSelectionListener(new SelectionAdapter()
     {
         public void widgetSelected(SelectionEvent e)
         {
            addBtnClicked();
         }
     });
     addBtn.setFont( font);
     addBtn.setText( "Adicionar");
     
     GUIAux.packWindow( shell);  
  }

  /**
   * The guard returns when the combo already shows the stored type, so reselecting the same entry
   * does not mark the dialog changed. A new type can change which fields are enabled and can drop
   * contour data through setActiveFields, so that runs before the display refresh.
   */
  private void lbTypeWindowComboChanged()
  {
      String item_txt = ltbTypeCombo.getText();
      if( item_txt.equals( mLbridge.getType().toName())) return;
      TBridgeTypeEn index = TBridgeTypeEn.fromName( item_txt);
      mLbridge.setType( index);
      
      setActiveFields();
      setCompData();
      mChanged = true;
  }

  /**
   * Runs on focus loss and again from staticDataEdited. Because of the trim-and-compare guard,
   * only a real name change sets mChanged.
   */
  private void designationEdited()
  {
      String nname = designationEdit.getText().trim();
      if( nname.equals( mLbridge.getName())) return;
      
      mLbridge.setName( nname);
      mChanged = true;
  }

  /**
   * Combo text is mapped back to the enum by display name. setCompData then re-reads Ψ, which can
   * depend on the insulation position.
   */
  private void wallInsPositionComboChanged()
  {
      String item_txt = isolWallPosCombo.getText();
      if( item_txt.equals( mLbridge.getWallInsulationPos().toName())) return;

      mLbridge.setWallInsulationPos( WallInsulationPosEn.fromName( item_txt));
      setCompData();
      mChanged = true;
  }

  private void slabInsPositionComboChanged()
  {
      String item_txt = isolSlabPosCombo.getText();
      if( item_txt.equals( mLbridge.getSlabInsulationPos().toName())) return;

      mLbridge.setSlabInsulationPos( SlabInsulationPosEn.fromName( item_txt));
      setCompData();
      mChanged = true;
  }

  /**
   * The null check covers events that arrive before setUp has created the working copy. The "--"
   * entry is item 0 and stands for no unheated space. Any other entry is looked up by name in the
   * current unit. A name that cannot be found shows a warning and leaves the bridge unchanged.
   */
  private void nhPlaceComboChanged()
  {
      if( mLbridge == null) return;
      
      String item_txt = nhpCombo.getText();
      if( item_txt.equals("--"))
      {
          if( mLbridge.getNotHPlace() == null) return;
          mLbridge.setNotHPlace( null);
          
      }
      else
      {
          Unit frac = Globals.coreWorker.getCurrentUnit();
          NHPlace nhp = frac.getNotHeatedPlaceByName( item_txt);
          if( nhp == null)
          {
              GUIAux.showWarningMessage( shell, "Erro", "Não foi possível encontrar o local não aquecido");
              return;
          }
          // Places are compared by name, not by reference, so picking the same place again is not
          // counted as a change.
          if( (mLbridge.getNotHPlace() != null)  && nhp.getName().equals( mLbridge.getNotHPlace().getName())) return;
          mLbridge.setNotHPlace( nhp);
      }
      setCompData();
      mChanged = true;
  }

  /**
   * Turning direct Ψ off empties and disables the edit and resets the method to TABLE. It then
   * finds that method's display name in mCalcCombo so the combo shows it. Turning it on fills the
   * edit with the current Ψ. setActiveFields then enables or disables the method combo to match.
   */
  private void setPsiChecked()
  {
      
      boolean status = setPsiCheck.getSelection();
      
      mLbridge.setThePsiHarcoded( status);
      
      if( !status)
      {
          psiEdit.setEnabled( false);
          psiEdit.setText("");
          
          // hardcoded to TABLE
          mLbridge.setMethodType( LTBMethodTypeEn.TABLE);
          
          int item_sel = -1;
          int curr_it = 0;
          for(String methodName: mCalcCombo.getItems())
          {
              if( methodName.equals( mLbridge.getMethodType().toName()))
              {
                  item_sel = curr_it;
                  break;
              }
              curr_it++;
          }
          if( item_sel != -1 ) mCalcCombo.select(item_sel);
      }
      else
      {
          psiEdit.setEnabled( true);
          psiEdit.setText(Double.toString( mLbridge.getPsiValue()));
      }

      setActiveFields();
      setCompData();
      mChanged = true;
  }

  private void lengthFormulaBtnClicked()
  {
      // Contour data takes priority over a formula. If the user keeps the contour, the length text
      // is restored and the formula window is never opened.
      if( mLbridge.getContourData() != null) 
      {
          String msg = "O valor do comprimento é dado pela selecção dos vãos.\nQuer eliminar esses dados ?";
          int reply = GUIAux.showQuestionMessage( shell, "Selecção de vãos", msg, SWT.YES | SWT.NO);
          if( reply != SWT.YES)
          {
              lbLengthEdit.setText( Double.toString(DMath.roundf( mLbridge.gettBridgeLength(), 2)));
              return;
          }
          else
          {
              mLbridge.setContourData( null);
          }
      }
      
      FormulaWindow win = new FormulaWindow(shell);
      String exist_for =  mLbridge.gettBridgeLenFormula();
      
      // A null result means the formula window was closed without a formula. The refresh and
      // mChanged below still run in that case.
      String n_formula = win.open( exist_for);
      
      

      if( n_formula != null)
      {
          try
          {
              // exp4j builds and evaluates the expression before anything is stored, so a formula
              // that fails to parse or evaluate leaves both the length and the old formula in
              // place.
              Calculable calc = new ExpressionBuilder( n_formula).build();
              mLbridge.settBridgeLength( calc.calculate());
              mLbridge.settBridgeLenFormula( n_formula);
          }
          catch( Exception ue)
          {
              GUIAux.showWarningMessage( shell, "Erro", "Erro ao aplicar a fórmula");
          }
      }
      setCompData();
      mChanged = true;
  }

  /**
   * Validation order: commit the typed name, parse a direct Ψ if one is set, then reject an empty
   * name or one already used in the unit. The first failure shows a warning and stops, so nothing
   * is added.
   */
  private void addBtnClicked()
  {
      shell.forceFocus();
      
      staticDataEdited();
      
      boolean res = setHarcodedPsi();
      if( !res)
      {
          GUIAux.showWarningMessage( shell, "Erro", "O valor do PSI não é válido");
          return;
      }
      
      String code = mLbridge.getName().trim();
      if( code.isEmpty())
      {
          GUIAux.showWarningMessage( shell, "Erro", "O código da PTL não pode ser nulo");
          return;
      }
      
      Unit unit = Globals.coreWorker.getCurrentUnit();
      LinearThermalBridge tbex = unit.getTLBridgeByName( mLbridge.getName());
      if( tbex != null)
      {
          GUIAux.showWarningMessage( shell, "Erro", "O código da PTL já existe");
          return;
      }
      
      // Se o novo objecto foi editado a partir de um já existente obrigar a que seja criado um novo 
      // objecto
      if( mOldBrigde != null)
      {
          if( mOldBrigde.getObjectNumberId() == mLbridge.getObjectNumberId())
          {
              mLbridge.resetObjectNumberId();
          }
      }
      
      unit.addTLBridge( mLbridge);
      
      Globals.coreWorker.setProjectChanged();
      
      mChanged = false;
      // After adding, the stored object becomes the new source, so a following Apply replaces it.
      // Editing continues on a clone with a fresh id and a blank name, which forces a new name
      // before the next Add passes the duplicate-name check.
      mOldBrigde = mLbridge;
      try
      {
        mLbridge = mLbridge.clone();
        mLbridge.resetObjectNumberId();
        
        // Se o nome for mantido no clone, e fizer um novo clone, quer o nome quer o codigo interno
        // irá ter o mesmo valor, no entanto como existe uma verificacao do nome queixa-se.
        mLbridge.setName("");
        designationEdit.setText("");
      }
      catch(CloneNotSupportedException e){}
  }

  private boolean setHarcodedPsi()
  {
      boolean success = true;
      try
      {
          if( setPsiCheck.getSelection())
          {
              double psi_val = DMath.toDouble( psiEdit.getText());
              mLbridge.setPsiValue( psi_val);
          }

      }
      catch(NumberFormatException nfe)
      {
          success = false;
      }
      
      // Colocado aqui visto que este método é invocado duas vezes, uma no btn aplicar e outra no adicionar.
      mChanged = true;
      return success;
  }

  /**
   * Gathers field commits that are otherwise done only on focus loss; currently just the name.
   */
  private void staticDataEdited()
  {
      designationEdited();
  }

  /**
   * Closing the shell ends the event loop in open. The bridge in the unit is left as it was since
   * the last Add or Apply.
   */
  private void cancelBtnClicked()
  {
      if( mChanged)
      {
            String mssg = "A PTL foi modificada. Deseja perder as alterações?";
            int reply = GUIAux.showQuestionMessage(shell, "Envolvente modificada", mssg, SWT.YES | SWT.NO);
            if( reply != SWT.YES) return;
      }
      shell.close();
  }

  /**
   * Same name and Ψ validation as Add, but Apply needs an existing source bridge and a
   * confirmation. The duplicate-name check is skipped when the name is unchanged, because the only
   * match would be the bridge being replaced.
   */
  private void applyBtnClicked()
  {
      shell.forceFocus();
      
      staticDataEdited();
      
      boolean res = setHarcodedPsi();
      if( !res)
      {
          GUIAux.showWarningMessage( shell, "Erro", "O valor do PSI não é válido");
          return;
      }
      
      String code = mLbridge.getName().trim();
      if( code.isEmpty())
      {
          GUIAux.showWarningMessage( shell, "Erro", "O código da PTL não pode ser nulo");
          return;
      }
      
      if( mOldBrigde == null)
      {
          GUIAux.showWarningMessage( shell, "Erro", "Não se encontra a editar uma PTL existente\nUtilize o botão Adicionar");
          return;
      }
      
      
     String mess = "Tem a certeza que quer substituir a PTL '" + mOldBrigde.getName() + "' por esta em edição ?";
     int resi = GUIAux.showQuestionMessage( shell, "Substituir PTL", mess, SWT.YES | SWT.NO);
     if( resi != SWT.YES) return;
      
      boolean check_code = true;
      if( mOldBrigde.getName().equals( mLbridge.getName()))
      {
              check_code = false;
      }
      
      Unit unit = Globals.coreWorker.getCurrentUnit();
      
      if( check_code)
      {
          LinearThermalBridge tbex = unit.getTLBridgeByName( mLbridge.getName());
          if( tbex != null)
          {
              GUIAux.showWarningMessage( shell, "Erro", "O código da PTL já existe");
              return;
          }
      }
      
      // replaceTLBridge puts the working copy itself into the unit. That is why mLbridge is then
      // swapped for a clone with a new id, so later edits do not change the stored object. Unlike
      // Add, the clone keeps its name, since Apply accepts the source's own name.
      unit.replaceTLBridge( mOldBrigde, mLbridge);
      
      mChanged = false;
      mOldBrigde = mLbridge;
      try
      {
          mLbridge = mLbridge.clone(); // Clona ID
          mLbridge.resetObjectNumberId();
      }
      catch(CloneNotSupportedException e){}
      
      Globals.coreWorker.setProjectChanged();
  }

  /**
   * Runs on every text change, including programmatic ones. The early return matches the exact
   * string that setCompData and the other refreshes write, so only differing text gets through.
   * Dropping the contour is asked before dropping a formula. Either refusal rewrites the stored
   * length and keeps the model as it was.
   */
  private void lengthEdited()
  {
      String ctext = lbLengthEdit.getText().trim();
      if( Double.toString(DMath.roundf( mLbridge.gettBridgeLength(), 2)).equals( ctext)) return;

      if( mLbridge.getContourData() != null) 
      {
          String msg = "O valor do comprimento é dado pela selecção dos vãos.\nQuer eliminar esses dados ?";
          int reply = GUIAux.showQuestionMessage( shell, "Selecção de vãos", msg, SWT.YES | SWT.NO);
          if( reply != SWT.YES)
          {
              lbLengthEdit.setText( Double.toString(DMath.roundf( mLbridge.gettBridgeLength(), 2)));
              return;
          }
          else
          {
              mLbridge.setContourData( null);
          }
      }
      
      if( mLbridge.gettBridgeLenFormula() != null)
      {
          String msg = "O valor do comprimento é dado por uma fórmula.\nQuer eliminar a fórmula ?";
          int reply = GUIAux.showQuestionMessage( shell, "Fórmula", msg, SWT.YES | SWT.NO);
          if( reply != SWT.YES)
          {
              lbLengthEdit.setText( Double.toString(DMath.roundf( mLbridge.gettBridgeLength(), 2)));
              return;
          }
          else
          {
              mLbridge.settBridgeLenFormula( null);
          }
      }
      
      
      try
      {
          mLbridge.settBridgeLength( DMath.toDouble( lbLengthEdit.getText().trim()));
      }
      catch(NumberFormatException nfe)
      {
          GUIAux.showWarningMessage( shell, "Erro", "O valor do comprimento não é válido");
      }
      mChanged = true;
  }

  /**
   * Project flags are read first. The working copy is a clone of the bridge passed to open, or a
   * new bridge. Then every combo is filled once. setBaseFromExisting must run before
   * setActiveFields, because the latter reads the type and positions that the former selects.
   */
  private void setUp()
  {
	    Project project = Globals.coreWorker.getActiveProject();
	    Unit unit = Globals.coreWorker.getCurrentUnit();
	    // Simplified calculation
	    if( project.isExistingBuilding())
	    {
	     mCanBeSimplified = true;
	     if( project.isUseLtbSimplification())
	     {
	    	 mDefaultSimplified = true;
	     }
	    }
	    else
	    {
	    	mCanBeSimplified = false;
	    }
	    
	    if( mOldBrigde != null)
	    {
	        try
	        {
	            mLbridge = mOldBrigde.clone();
          }
          catch(CloneNotSupportedException e){}
	    }
	    else
	    {
	        mLbridge = new LinearThermalBridge();
	    }
	    
	    if( mCanBeSimplified)
	    {
	    	for (LinearThermalBridge.SimplifiedMethodEn en : LinearThermalBridge.SimplifiedMethodEn.values()) {
	    		simplifiedCalculationCombo.add( en.toName());
	    	}
	    	
	    }
	    else
	    {
	    	lblClculoSimplificado.setEnabled(false);
	    	simplifiedCalculationCombo.setEnabled(false);
	    }
	    
        // This list is built only here, while mIsSimplified still holds its initial false, because
        // setActiveFields has not run yet. Changing the simplified mode later does not rebuild it.
        for( TBridgeTypeEn type: TBridgeTypeEn.getList( mIsSimplified))
        {
            ltbTypeCombo.add( type.toName());
        }

        // The order of the slab entries (INFERIOR = 0, SUPERIOR = 1) and the wall entries
        // (INTERIOR = 0, CENTER = 1, EXTERIOR = 2) must match the fixed indices used in
        // activateSlabInsulationPos and activateWallInsulationPos.
        isolSlabPosCombo.add( SlabInsulationPosEn.INFERIOR.toName());
        isolSlabPosCombo.add( SlabInsulationPosEn.SUPERIOR.toName());

        isolWallPosCombo.add( WallInsulationPosEn.INTERIOR.toName());
        isolWallPosCombo.add( WallInsulationPosEn.CENTER.toName());
        isolWallPosCombo.add( WallInsulationPosEn.EXTERIOR.toName());

        // Add NotHeated Places
        nhpCombo.add( "--");
        List<NHPlace> nhplaces = unit.getNotHeatedPlaceLst();
        for( NHPlace place: nhplaces)
        {
            nhpCombo.add( place.getName());
        }
        
        for( LTBMethodTypeEn item: LTBMethodTypeEn.values())
        {
            mCalcCombo.add( item.toName());
        }
	    
        setBaseFromExisting();
        setActiveFields();
        
  }

  /**
   * First disables every type-specific control and clears the window-insulation tick, then enables
   * only those that fit the current type and mode. This lets switching types leave no stale
   * control enabled. Contour data is cleared for types other than lintel/sill and shutter box. It
   * ends with setCompData, so callers that also call setCompData refresh twice.
   */
  private void setActiveFields()
  {
      deActivateAll();

      insulationWindCheck.setSelection( false);
      
      if( mCanBeSimplified)
      {
    	  // eBY_PROJECT takes the project default: for example, an existing building with
    	  // simplification turned on gives mIsSimplified = true. Any other value leaves
    	  // mIsSimplified as it was.
    	  switch (mLbridge.mSimplifiedCalculation) {
	  		case eBY_PROJECT:
	  	        mIsSimplified = false;
	  	        if(mDefaultSimplified)
	  	        {
	  	        	mIsSimplified = true;
	  	        }		
	  			break;
	  			
	  		case eSIMPLIFIED:
	  			mIsSimplified = true;
  				break;
	  			
	  		case eNOT_SIMPLIFIED:
	  			mIsSimplified = false;
	  			break;

  			default:
	  			break;
	  		}
    	  
    	  // Selects by ordinal, which matches the combo only because setUp added the items in enum
    	  // order.
    	  simplifiedCalculationCombo.select(mLbridge.mSimplifiedCalculation.ordinal());
      }
      else
      {
          mIsSimplified = false;
      }

      // Specific fields Non Simplified  
      if( !mIsSimplified)
      {
          if( mLbridge.getType() ==  TBridgeTypeEn.FACHADA_COM_PAV_TERREO)
          {
              activateWallInsulationPos();
          }
          else if( mLbridge.getType() ==  TBridgeTypeEn.FACHADA_COM_PAV_SOBRE_LNA)
          {
              activateWallInsulationPos();
              activateSlabInsulationPos();
          }
          else if( mLbridge.getType() == TBridgeTypeEn.FACHADA_COM_PAV_INTER)
          {
              activateWallInsulationPos();
              falseCeilingCheck.setEnabled( true);
          }
          else if( mLbridge.getType() == TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO)
          {
              activateWallInsulationPos();
              activateSlabInsulationPos();
              falseCeilingCheck.setEnabled( true);
          }
          else if( mLbridge.getType() == TBridgeTypeEn.FACHADA_COM_VARANDA)
          {
              // For this type only the wall combo is enabled. Its label stays disabled and the
              // stored wall position is not reselected, unlike types that go through
              // activateWallInsulationPos.
              isolWallPosCombo.setEnabled( true);
          }
          else if( mLbridge.getType() == TBridgeTypeEn.DUAS_PAR_VERTICAIS)
          {
              activateWallInsulationPos();
          }
          else if( mLbridge.getType() == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE)
          {
              activateWallInsulationPos();
          }
          else if( mLbridge.getType() == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL)
          {
              activateWallInsulationPos(); // Obrigatorio
              insulationWindCheck.setEnabled( true);
              insulationWindCheck.setSelection( mLbridge.mInsulationTouchesWindow);
          }
      }
      
      // The calculation-method combo is only editable while Ψ is given directly. Otherwise
      // setPsiChecked keeps the method at TABLE.
      if( mLbridge.isThePsiHardcoded())
      {
          setPsiCheck.setSelection( true);
          psiEdit.setEnabled( true);
          psiEdit.setText(Double.toString( mLbridge.getPsiValue()));
          lblMcalc.setEnabled( true);
          mCalcCombo.setEnabled( true);
      }
      else
      {
          setPsiCheck.setSelection( false);
          psiEdit.setEnabled( false);
          lblMcalc.setEnabled( false);
          mCalcCombo.setEnabled( false);
      }
      
      // Window contour selection only for lintel/sill and shutter box bridges
      if( (mLbridge.getType() == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL) ||
          (mLbridge.getType() == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE))
      {
          windContBtn.setEnabled( true);
      }
      else
      {
          windContBtn.setEnabled( false);
          mLbridge.setContourData( null);
      }

      setCompData();
  }

  /**
   * The length is written as the rounded string that lengthEdited compares against, so this write
   * does not count as a user edit. getPsiValue(true) returns -1.0 when no value is to be shown,
   * and the label then keeps its previous text.
   */
  private void setCompData()
  {
      lbLengthEdit.setText( Double.toString( DMath.roundf( mLbridge.gettBridgeLength(), 2)));
      
      double val = mLbridge.getPsiValue(true);
      // Meter aqui forçado com if porque ele recebe por defeito o computed dado no construtor
      // Se for alterado os dados que influenciam o computed não são verificados.
      if( val != -1.0)
      {
          psiLabel.setText( Double.toString( val));
      }
  }
  
  /**
   * Every slab position other than SUPERIOR selects index 0 (INFERIOR).
   */
  private void activateSlabInsulationPos()
  {
      isolSlabPosCombo.setEnabled( true);

      // Set existing pos
      int sel_v = 0;
      if( mLbridge.getSlabInsulationPos() == SlabInsulationPosEn.SUPERIOR)
      {
          sel_v = 1;
      }
      isolSlabPosCombo.select( sel_v);

      labelIsolSlabPosCombo.setEnabled( true);
  }
  
  /**
   * Maps the stored position to its fixed combo index: CENTER gives 1, EXTERIOR gives 2, and every
   * other value gives 0.
   */
  private void activateWallInsulationPos()
  {
      isolWallPosCombo.setEnabled( true);
      // Set existing pos
      int sel_v = 0;
      if( mLbridge.getWallInsulationPos() == WallInsulationPosEn.CENTER)
      {
          sel_v = 1;
      }
      else if( mLbridge.getWallInsulationPos() == WallInsulationPosEn.EXTERIOR)
      {
          sel_v = 2;
      }
      isolWallPosCombo.select( sel_v);

      labelIsolWallPosCombo.setEnabled( true);
  }
  
  /**
   * Leaves the Ψ controls and the window-contour button alone; setActiveFields sets each of them
   * explicitly afterwards.
   */
  private void deActivateAll()
  {
      labelIsolWallPosCombo.setEnabled( false);
      falseCeilingCheck.setEnabled( false);
      insulationWindCheck.setEnabled( false);

      labelIsolSlabPosCombo.setEnabled( false);

      isolWallPosCombo.setEnabled( false);
      isolSlabPosCombo.setEnabled( false);
  }
  
  /**
   * Pushes the name, type, unheated space, method and false-ceiling flag into the widgets,
   * matching combo items by display name.
   */
  private void setBaseFromExisting()
  {
      designationEdit.setText( mLbridge.getName());

      TBridgeTypeEn tbt = mLbridge.getType();
      int item_sel = -1;
      for( int x = 0; x < ltbTypeCombo.getItemCount(); x++)
      {
          String item_txt = ltbTypeCombo.getItem(x);
          if( item_txt.equals( tbt.toName()))
          {
              item_sel =  x;
              break;
          }
      }
      // If the stored type is not in the type list (for example, one missing from the list built
      // in setUp), the first entry is chosen and pushed into the bridge. That also sets mChanged.
      if( item_sel != -1 )
      {
          ltbTypeCombo.select( item_sel);
      }
      else
      {
          ltbTypeCombo.select( 0);
          lbTypeWindowComboChanged();
      }

      item_sel = -1;
      int curr_it = 0;
      NHPlace curr_nhplace = mLbridge.getNotHPlace();
      if( curr_nhplace != null)
      {
          for(String placeName: nhpCombo.getItems())
          {
              if( curr_nhplace.getName().equals( placeName))
              {
                  item_sel = curr_it;
                  break;
              }
              curr_it++;
          }
      }
      
      // A bridge with no unheated space, or one whose place is not in the unit list, shows "--".
      if( item_sel != -1 )
      {
          nhpCombo.select( item_sel);
      }
      else
      {
          nhpCombo.select( 0);
      }

      
      item_sel = -1;
      curr_it = 0;
      for(String methodName: mCalcCombo.getItems())
      {
          if( methodName.equals( mLbridge.getMethodType().toName()))
          {
              item_sel = curr_it;
              break;
          }
          curr_it++;
      }
      if( item_sel != -1 ) mCalcCombo.select(item_sel);
      
      falseCeilingCheck.setSelection( mLbridge.isHasFalseCeiling());
  }
  
  /**
   * Only used for the lintel/sill type, which is the only one that enables this checkbox.
   */
  private void insulationWindChecked()
  {
      mLbridge.setInsulationTouchesWindow( insulationWindCheck.getSelection());
      setCompData();
      mChanged = true;
  }

  private void falseCeilingChecked()
  {
          mLbridge.setHasFalseCeiling( falseCeilingCheck.getSelection());
          setCompData();
          mChanged = true;
  }

  /**
   * After the discard prompt, asks the unit for the bridge before the current source's name, with
   * null when there is no source. A null answer leads to a blank new bridge. mChanged is cleared
   * last, because setBaseFromExisting can set it while filling the widgets.
   */
  private void prevBtnClicked()
  {
      if( mChanged)
      {
            String mssg = "A PTL foi modificada. Deseja perder as alterações?";
            int reply = GUIAux.showQuestionMessage(shell, "Envolvente modificada", mssg, SWT.YES | SWT.NO);
            if( reply != SWT.YES) return;
      }
      
      Unit unit = Globals.coreWorker.getCurrentUnit();
      
      String name = null;
      
      if( mOldBrigde != null) name = mOldBrigde.getName();

      LinearThermalBridge prev_tb = unit.prevLTBridge( name);
      if( prev_tb != null)
      {
          // The unit's bridge becomes the source and a clone becomes the working copy, so nothing
          // is written back until Apply.
          mOldBrigde = prev_tb;
          try
          {
            mLbridge = mOldBrigde.clone();            
          }
          catch(CloneNotSupportedException e){}
      }
      else
      {
          mOldBrigde = null;
          mLbridge = new LinearThermalBridge();
      }
      
      setBaseFromExisting();
      setActiveFields();
      
      mChanged = false;
  }

  /**
   * Mirror of prevBtnClicked, using nextLTBridge.
   */
  private void nextBtnClicked()
  {
      if( mChanged)
      {
            String mssg = "A PTL foi modificada. Deseja perder as alterações?";
            int reply = GUIAux.showQuestionMessage(shell, "Envolvente modificada", mssg, SWT.YES | SWT.NO);
            if( reply != SWT.YES) return;
      }
      
      Unit unit = Globals.coreWorker.getCurrentUnit();

      String name = null;
      
      if( mOldBrigde != null) name = mOldBrigde.getName();
      
      LinearThermalBridge next_tb = unit.nextLTBridge( name);
      if( next_tb != null)
      {
          mOldBrigde = next_tb;
          try
          {
              mLbridge = mOldBrigde.clone(); // Clona ID
          }
          catch(CloneNotSupportedException e){}
      }
      else
      {
          mOldBrigde = null;
          mLbridge = new LinearThermalBridge();
      }
      
      setBaseFromExisting();
      setActiveFields();
      mChanged = false;
  }

  /**
   * After the confirmation, the source bridge is removed and the project is marked changed. The
   * dialog then moves through prevBtnClicked, which still reads the removed bridge's name and, if
   * mChanged is set, asks a second time.
   */
  private void remBtnClicked()
  {
      String mesg = "Tem a certeza que quer eliminar a PTL seleccionada ?";
      int reply = GUIAux.showQuestionMessage( shell, "Eliminar PTL", mesg, SWT.YES | SWT.NO);
      if( reply != SWT.YES) return;
      
      Unit unit = Globals.coreWorker.getCurrentUnit();
      
      unit.removeTLBridge( mOldBrigde);
      Globals.coreWorker.setProjectChanged();
      prevBtnClicked();
  }
  
  /**
   * The null check covers selection events before setUp has created the working copy. In that case
   * mChanged is still set.
   */
  private void calcComboChanged()
  {
      String name = mCalcCombo.getText();
      if( mLbridge != null)
      {
          if( name.equals( mLbridge.getMethodType().toName())) return;
          mLbridge.setMethodType( LTBMethodTypeEn.fromName( name));
      }
      mChanged = true;
  }
  
  /**
   * The contour window works on the working copy directly. A non-null result means the length now
   * comes from the selected openings. The length field is refreshed and the formula is cleared, so
   * only one source drives the length.
   */
  private void windContBtnClicked()
  {
      WindowContourWindow win = new WindowContourWindow(shell);
      Object res = win.open(  mLbridge);
      if( res != null) 
      {
          mChanged = true;
          // The text written equals the stored rounded length, so the resulting lengthEdited call
          // returns at once without any prompts.
          lbLengthEdit.setText( Double.toString( DMath.roundf( mLbridge.gettBridgeLength(), 2)));
          mLbridge.settBridgeLenFormula( null);
      }
  }
  
  /**
   * Stores the chosen mode by display name, then setActiveFields works out mIsSimplified again and
   * updates which controls are enabled.
   */
  private void simplifiedCalculationComboChanged() {
	String text = simplifiedCalculationCombo.getText();

	mLbridge.mSimplifiedCalculation = LinearThermalBridge.SimplifiedMethodEn.fromName(text);
	
	setActiveFields();
  } 
}
