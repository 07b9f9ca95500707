/*
 * Edits, in a modal SWT dialog, which sides of each window and door of the current unit count
 * toward a linear thermal bridge's contour length. open stores the bridge, builds the widgets,
 * then setUp loads the unit's windows and door surroundings and a working copy of the bridge's
 * contour data. The table lists windows first and doors after them. Each element's name maps to a
 * four-character flag string ordered left, top, right, bottom. The side-image clicks, the suggest
 * button and the length fields change these strings. updateElementsData rebuilds the table and the
 * total after each change, and Accept hands the data back to the bridge through setContourData.
 */
package net.dalranor.mgui.base.win;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.FormulaWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Modal edit window
 */
public class WindowContourWindow extends Dialog {
	
	/**
	 * Windows of the current unit, filled by setUp; their count is the boundary between window
	 * rows and door rows in the table.
	 */
	private List<Window> m_windowLst = null;
	
	/**
	 * Only the unit's surroundings of type DOOR, listed in the table after all windows.
	 */
	private List<Surrounding> m_surrLst = null;
	
	private LinearThermalBridge m_ltbridge = null;
	
	/**
	 * Set true in setUp when the bridge type is FACHADA_COM_CAIXA_ESTORE; it switches the suggest
	 * logic, the per-element length call and the total-length call to their blind-box variants.
	 */
	private boolean m_isBlindBoxLTB = false;
	
	/**
	 * Working contour data; mWinContours and mDoorContours map element names to four-character
	 * strings where index 0 is left, 1 top, 2 right and 3 bottom, and any character other than '0'
	 * marks that side as counted.
	 */
	private LinearThermalBridge.WindowContourData m_contData = null;
	
	/**
	 * Name from column 0 of the selected row, or null when nothing is selected; every side-click
	 * handler does nothing while it is null.
	 */
	private String m_winSel = null;
	
	/**
	 * Gray and yellow strips drawn on the four sides of the window picture; the toggle handlers
	 * compare the current field against the gray instance by reference to decide the new state.
	 */
	private final Image vertGray = SWTResourceManager.getImage( WindowContourWindow.class, "/cont_92_gray.png");
	private final Image vertYellow = SWTResourceManager.getImage( WindowContourWindow.class, "/cont_92_yellow.png");
	private final Image horGray= SWTResourceManager.getImage( WindowContourWindow.class, "/cont_66_gray.png");
	private final Image horYellow = SWTResourceManager.getImage( WindowContourWindow.class, "/cont_66_yellow.png");
	/**
	 * Sixteen table icons, one per combination of the four side flags, chosen by
	 * getImageFromValue.
	 */
	private final Image wi1 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_1.png");
	private final Image wi2 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_2.png");
	private final Image wi3 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_3.png");
	private final Image wi4 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_4.png");
	private final Image wi5 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_5.png");
	private final Image wi6 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_6.png");
	private final Image wi7 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_7.png");
	private final Image wi8 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_8.png");
	
	private final Image wi9 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_9.png");
	private final Image wi10 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_10.png");
	private final Image wi11 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_11.png");
	private final Image wi12 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_12.png");
	
	private final Image wi13 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_13.png");
	private final Image wi14 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_14.png");
	private final Image wi15 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_15.png");
	private final Image wi16 = SWTResourceManager.getImage( WindowContourWindow.class, "/wi_16.png");
	
	/**
	 * Current picture for each side of the selected element; tableItemSelected resets them from
	 * the stored string and the click handlers flip them.
	 */
	private Image topImg = horGray;
	private Image lowImg= horGray;
	private Image leftImg = vertGray;
	private Image rigthImg = vertGray;
	
	/**
	 * Stays null unless Accept is pressed, so open returns null on Cancel or when the window is
	 * closed.
	 */
	private Object result;
	
	private Shell shell;

	private Table table;
	private Label topContImg;
	private Label lowerContImg;
	private Label leftContImg;
	private Label rigthContImg;
	private TableColumn tblclmnNome;
	private TableColumn tblclmnLXA;
	private TableColumn tblclmnOrient;
	private TableColumn tblclmnN;
	private TableColumn tblclmnTipo;
	private Label textLbl;
	private Label label;
	private Label lblAdicionarComprimento;
	private Text plusLengthEdit;
	private Label plusFormulaBtn;
	private Label lblM;
	private Label lblComprimentoTotal;
	private Label totalLenLbl;
	private Label indLenLbl;
	private Label bbLbl1;
	private Label bbLbl3;
	private Text bbExtEdit;
	private Label bbLbl2;
	private Composite composite;
	private Composite composite_1;

	/**
	 * The title set here is copied onto the shell in createContents.
	 */
	public WindowContourWindow(Shell parent) {
		super(parent);		
		
		setText("Contorno de portas e janelas");
	}

	/**
	 * Blocks until the shell is disposed, then returns the accepted contour data or null.
	 */
	public Object open(LinearThermalBridge ltbridge) {
		
		m_ltbridge = ltbridge;
		
		// Widgets must exist before setUp, which fills them and reads the type-dependent labels.
		createContents();
		shell.open();
		shell.layout();
				
		Display display = getParent().getDisplay();
		
		// setUp runs after the shell is opened, so the lists, contour data and table are loaded
		// while the dialog is already visible.
		setUp();

		// Local event loop keeps this call modal; any exception thrown by a handler is reported
		// through sendCrashError and the loop keeps running.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		
		// APPLICATION_MODAL blocks input to other windows of the application while this one is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(578, 378);
		shell.setText(getText());
		
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		
		shell.setFont(font);
		// Seven-column grid; the span values below (4, 2, 5, 7 and so on) place each widget in
		// this grid.
		GridLayout gl_shell = new GridLayout(7, false);
		gl_shell.marginRight = 5;
		shell.setLayout(gl_shell);
		
		textLbl = new Label(shell, SWT.NONE);
		textLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		textLbl.setFont(fontBold);
		textLbl.setText("text1");
		
		Button autoBtn = new Button(shell, SWT.NONE);
		GridData gd_autoBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_autoBtn.widthHint = 90;
		autoBtn.setLayoutData(gd_autoBtn);
		autoBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				autoBtnClicked();
			}
		});
		autoBtn.setFont(font);
		autoBtn.setText("Sugerir");
		
		// Empty labels in this method fill grid cells so the following widgets start in the
		// intended column.
		new Label(shell, SWT.NONE);
		
		bbLbl1 = new Label(shell, SWT.NONE);
		bbLbl1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		bbLbl1.setText("Extens\u00E3o da caixa de estore al\u00E9m da largura da janela (E)");
		bbLbl1.setFont(font);
		
		bbExtEdit = new Text(shell, SWT.BORDER);
		GridData gd_bbExtEdit = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
		gd_bbExtEdit.widthHint = 90;
		bbExtEdit.setLayoutData(gd_bbExtEdit);
		// The extension value is parsed only when the field loses focus, not on each keystroke.
		bbExtEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				bbExtEdited();
			}

		});
		bbExtEdit.setFont(font);
		
		bbLbl2 = new Label(shell, SWT.NONE);
		bbLbl2.setText("m");
		bbLbl2.setFont(font);
		
		bbLbl3 = new Label(shell, SWT.NONE);
		bbLbl3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
		// Initial formula text; updateElementsData replaces it according to bridge type and data
		// version.
		bbLbl3.setText("( Lestore = 2 x (Ljanela + 2 x E ))");
		bbLbl3.setFont(font);
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		// Selecting a row loads that element's flags into the four side images.
		table.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableItemSelected();
			}
		});
		table.setHeaderVisible(true);
		table.setFont(font);
		table.setLinesVisible(true);
		
		tblclmnNome = new TableColumn(table, SWT.CENTER);
		tblclmnNome.setWidth(90);
		tblclmnNome.setText("Nome");
		
		tblclmnLXA = new TableColumn(table, SWT.CENTER);
		tblclmnLXA.setWidth(80);
		tblclmnLXA.setText("L x A");
		
		tblclmnN = new TableColumn(table, SWT.CENTER);
		tblclmnN.setWidth(80);
		tblclmnN.setText("N\u00BA ");
		
		tblclmnOrient = new TableColumn(table, SWT.CENTER);
		tblclmnOrient.setWidth(80);
		tblclmnOrient.setText("Orient");
		
		tblclmnTipo = new TableColumn(table, SWT.CENTER);
		tblclmnTipo.setWidth(30);
		tblclmnTipo.setText("T");
		
		// Three-by-three grid with no spacing: corners are empty labels, edges are the clickable
		// side strips and the centre is the window picture, with the selected element's length
		// below.
		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		new Label(composite, SWT.NONE);
		
		topContImg = new Label(composite, SWT.CENTER | SWT.SHADOW_NONE);
		GridData gd_topContImg = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_topContImg.heightHint = 10;
		topContImg.setLayoutData(gd_topContImg);
		topContImg.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				topContImgClicked();
			}
		});
		topContImg.setImage(horGray);
		
		new Label(composite, SWT.NONE);
		
		leftContImg = new Label(composite, SWT.CENTER | SWT.SHADOW_NONE);
		GridData gd_leftContImg = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_leftContImg.widthHint = 12;
		leftContImg.setLayoutData(gd_leftContImg);
		leftContImg.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				leftContImgClicked();
			}
		});
		leftContImg.setAlignment(SWT.CENTER);
		leftContImg.setImage(vertGray);
		
		label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		label.setImage(SWTResourceManager.getImage(WindowContourWindow.class, "/window_big.png"));
		
		rigthContImg = new Label(composite, SWT.CENTER | SWT.SHADOW_NONE);
		GridData gd_rigthContImg = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_rigthContImg.widthHint = 10;
		rigthContImg.setLayoutData(gd_rigthContImg);
		rigthContImg.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				rigthContImgClicked();
			}
		});
		rigthContImg.setImage(vertGray);
		rigthContImg.setAlignment(SWT.CENTER);
		
		new Label(composite, SWT.NONE);
		
		lowerContImg = new Label(composite, SWT.NONE);
		GridData gd_lowerContImg = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lowerContImg.heightHint = 10;
		lowerContImg.setLayoutData(gd_lowerContImg);
		lowerContImg.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				lowerContImgClicked();
			}
		});
		lowerContImg.setImage(horGray);
		
		new Label(composite, SWT.NONE);
		
		// Shows the length of the selected element, or "-" when nothing is selected.
		indLenLbl = new Label(composite, SWT.NONE);
		GridData gd_indLenLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_indLenLbl.verticalIndent = 10;
		gd_indLenLbl.widthHint = 90;
		indLenLbl.setLayoutData(gd_indLenLbl);
		indLenLbl.setText("-");
		indLenLbl.setFont(fontBold);
		
		lblAdicionarComprimento = new Label(shell, SWT.NONE);
		lblAdicionarComprimento.setText("Adicionar dimens\u00E3o");
		lblAdicionarComprimento.setFont(font);
		
		plusLengthEdit = new Text(shell, SWT.BORDER);
		GridData gd_plusLengthEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_plusLengthEdit.widthHint = 90;
		plusLengthEdit.setLayoutData(gd_plusLengthEdit);
		// Like the extension field, the extra length is committed on focus loss.
		plusLengthEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				plusLengthEdited();
			}

		});
		plusLengthEdit.setFont(font);
		
		lblM = new Label(shell, SWT.NONE);
		lblM.setText("m");
		lblM.setFont(font);
		
		plusFormulaBtn = new Label(shell, SWT.CENTER);
		GridData gd_plusFormulaBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_plusFormulaBtn.widthHint = 25;
		plusFormulaBtn.setLayoutData(gd_plusFormulaBtn);
		plusFormulaBtn.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				plusFormulaBtnClicked();
			}
		});
		plusFormulaBtn.setImage(SWTResourceManager.getImage(WindowContourWindow.class, "/calculator_icon_16.png"));
		plusFormulaBtn.setFont(font);
		
		// Three fillers take the rest of the row so the total-length label starts a new row.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		lblComprimentoTotal = new Label(shell, SWT.NONE);
		lblComprimentoTotal.setText("Comprimento total");
		lblComprimentoTotal.setFont(font);
		
		totalLenLbl = new Label(shell, SWT.NONE);
		totalLenLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		totalLenLbl.setText("-");
		totalLenLbl.setFont(fontBold);
		
        // Holds the Cancel and Accept buttons, right-aligned across all seven columns.
        composite_1 = new Composite( shell, SWT.NONE );        
        GridLayout gl_composite_1 = new GridLayout(2, false);
        gl_composite_1.marginHeight = 0;
        gl_composite_1.marginWidth = 0;
        composite_1.setLayout( gl_composite_1 );
        composite_1.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 7, 1 )); 
        
        Button cancelBtn = new Button(composite_1, SWT.NONE);
        GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.widthHint = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
        	
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		cancelBtnClicked();
        	}
        });
        cancelBtn.setText("Cancelar");
        cancelBtn.setFont(font);
        
        Button acceptBtn = new Button(composite_1, SWT.NONE);
        GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_acceptBtn.widthHint = 80;        
        acceptBtn.setLayoutData(gd_acceptBtn);
        acceptBtn.addSelectionListener(new SelectionAdapter() {
        	
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		acceptBtnClicked();
        	}
        });
        acceptBtn.setText("Aceitar");
        acceptBtn.setFont(font);
		
        // Sizes the shell to its contents, overriding the fixed size set at the start.
        GUIAux.packWindow( shell );
	}
	
	/**
	 * Replaces every stored flag string with suggested values, after the user confirms losing
	 * manual edits. Windows and doors with a hard-coded area get no sides and are listed in a
	 * warning at the end.
	 */
	private void autoBtnClicked() {
		
		String mess = "Ao seleccionar esta op\u00e7\u00e3o vai perder todas as altera\u00e7\u00f5es que possa ter efectuado ao contorno dos v\u00e3os.\n\nQuer continuar?";
		int res = GUIAux.showQuestionMessage(shell, "Sugerir contornos", mess, SWT.NO | SWT.YES);
		if( res != SWT.YES )
			return;
		
		// enuName stays null when the bridge has no unheated place, meaning it faces the exterior.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		List<String> areaDefinedWindows = new ArrayList<String>();
		String enuName = null;
		if( m_ltbridge.getNotHPlace() != null ) {
			enuName = m_ltbridge.getNotHPlace().getName();
		}
		
		// Non-blind-box case: the options dialog decides which elements and sides are left out; a
		// null result cancels without changing data.
		if(!m_isBlindBoxLTB) {
			
			WindowContourOptionsWindow winOpts = new WindowContourOptionsWindow(shell);
			WindowContourOptionsWindow.WinContOptionsResult ops = winOpts.open();
			if( ops == null ) {
				return;
			}
			
			// Flag patterns (left, top, right, bottom): d1 all four sides, d2 all but top, d3 all
			// but bottom, d4 only left and right, d5 none.
			String d1 = "1111";
			String d2 = "1011";
			String d3 = "1110";
			String d4 = "1010";
			String d5 = "0000";
			
			// Checks run in priority order: excluded door windows, then hard-coded area, then
			// blind box (drops top), then height, so only the first matching case sets the
			// pattern.
			for(Window window : m_windowLst) {
				String sel = d1;
				// windows placed in doors get no contour when excluded
				if(unit.isWindowInDoor(window.getName()) && ops.m_excludeDoorWindows) {
					sel = d5;
				}
				else if( window.isHardcodedArea() ) {
					sel = d5;
					areaDefinedWindows.add(window.getName());
				}
				else if( window.getBlindBoxPerm() != BlindBoxPermEn.eNONE && ops.m_excludeBlindBlox ) {					
					if( ops.m_excludeBlindBlox ) {			
						// A blind-box window taller than m_windHeight with doorstep exclusion on
						// loses both top and bottom; for example, with m_windHeight 2.0 a 2.2 m
						// tall window gets "1010".
						if( window.getHeight() > ops.m_windHeight && ops.m_excludeDoorstep)
							sel = d4;
						else 
							sel = d2;
					}
				} 
				else {
					// Same height rule without a blind box: a window taller than m_windHeight
					// loses only its bottom side ("1110").
					if( window.getHeight() > ops.m_windHeight && ops.m_excludeDoorstep)
						sel = d3;
					else
						sel = d1;
				}
				
				// The element is kept only when both it and the bridge face the exterior or both
				// face unheated places with the same name; each of the three mismatches below
				// forces no sides.
				if( ops.m_excludeOtherEnus ) {
					// window must face the same ENU (or exterior) as the ltbridge
					if(  enuName == null && window.getNotHeatedPlace() != null ) {
						sel = d5;
					}
					else if( enuName != null && window.getNotHeatedPlace() == null ) {
						sel = d5;
					}
					else if( enuName != null && window.getNotHeatedPlace() != null 
							&& !enuName.equals( window.getNotHeatedPlace().getName()) ) {
						sel = d5;
					}
				}
				// put overwrites any earlier value for this name, including manual edits.
				m_contData.mWinContours.put(window.getName(), sel);
			}
			
			// Doors start without their bottom side and get all four only when doorstep exclusion
			// is off.
			for(Surrounding surr : m_surrLst) {
				String sel = d3;
				
				if(surr.isHardcodedArea()) {
					sel = d5;
				}
				else {
					if(!ops.m_excludeDoorstep) {
						sel = d1;
					}
				}
				
				if( ops.m_excludeOtherEnus ) {
					// surrounding must face the same ENU (or exterior) as the ltbridge
					if(  enuName == null && surr.getNotHeatedPlace() != null ) {
						sel = d5;
					}
					else if( enuName != null && surr.getNotHeatedPlace() == null ) {
						sel = d5;
					}
					else if( enuName != null && surr.getNotHeatedPlace() != null 
							&& !enuName.equals( surr.getNotHeatedPlace().getName()) ) {
						sel = d5;
					}
				}
				m_contData.mDoorContours.put(surr.getName(), sel);
			}
		}
		else {
			// For blind box linear thermal bridge
			
			boolean excludeOtherEnus = true;
			
			// Blind-box case: instead of the options dialog, a single yes/no question decides ENU
			// filtering; any answer other than yes turns it off.
			String mes = "Quer excluir elementos em contacto com outros ENU's diferentes do seleccionado (ou exterior)?";
			res = GUIAux.showQuestionMessage( shell, "Excluir outros ENU", mes, SWT.YES | SWT.NO );
			
			if( res != SWT.YES ) {
				excludeOtherEnus =false;
			}
			
			// Here only the top side can count: d1 is top only and d2 none, and doors always get
			// d2.
			String d1 = "0100";
			String d2 = "0000";

			for(Window window : m_windowLst) {
				String sel = d2;
				if( window.getBlindBoxPerm() != BlindBoxPermEn.eNONE ) {
					sel = d1;
				}
				if( excludeOtherEnus ) {
					// window must face the same ENU (or exterior) as the ltbridge
					if(  enuName == null && window.getNotHeatedPlace() != null ) {
						sel = d2;
					}
					else if( enuName != null && window.getNotHeatedPlace() == null ) {
						sel = d2;
					}
					else if( enuName != null && window.getNotHeatedPlace() != null 
							&& !enuName.equals( window.getNotHeatedPlace().getName()) ) {
						sel = d2;
					}
				}
				// Hard-coded-area windows that would get the top side are set to none and listed
				// in the warning; ones already excluded are not listed.
				if(sel.equals(d1) && window.isHardcodedArea()) {
					sel = d2;
					areaDefinedWindows.add(window.getName() );
				}
				m_contData.mWinContours.put(window.getName(), sel);
			}
					
			for(Surrounding surr : m_surrLst) {
				String sel = d2;
				m_contData.mDoorContours.put(surr.getName(), sel);
			}
			// Version 0 makes updateElementsData show the single-width formula "Lestore = Ljanela
			// + 2 x E".
			m_contData.mVersion = 0;
		}
		// Rebuilds rows and total, then reloads the side images of the still selected row from the
		// new strings.
		updateElementsData();
		tableItemSelected();
		
		if(areaDefinedWindows.size() > 0) {
			// Names are joined with "; ", e.g. windows J1 and J2 give "J1; J2".
			String names="";
			for( String name : areaDefinedWindows ) {
				if( !names.isEmpty() )
					names += "; ";
				names += name;
			}
			String str = String.format("Existem v\u00E3os de janelas que n\u00E3o possuem definida a largura x altura (%s).\n"
					+ "Ser\u00E1 necess\u00E1rio considerar manualmente a dimens\u00E3o da PTL relativa a estes.", names );
			GUIAux.showWarningMessage( shell, "Aviso", str );
		}
	}
	
	/**
	 * Closing without storing leaves result null, and m_contData is not passed to the bridge.
	 */
	private void cancelBtnClicked() {
		shell.close();
	}
	
	private void acceptBtnClicked() {
		// Taking focus from the text fields fires their focusLost handlers, so a typed but
		// uncommitted extra length or extension is parsed before the data is stored.
		shell.forceFocus();
		m_ltbridge.setContourData(m_contData);
		result = m_contData;
		shell.close();
	}
	
	/**
	 * Toggles the top side (index 1) of the selected element. The other three side handlers follow
	 * the same steps for their own index.
	 */
	private void topContImgClicked() {
		if(m_winSel == null) {
			return;
		}
		
		boolean isWindow = true;
		// Rows at or beyond the window count are doors, so the flag string is read from
		// mDoorContours instead.
		int index = table.getSelectionIndex();
		if(index >= m_windowLst.size())
			isWindow = false;
		
		// New flag follows the new image state: gray turns yellow and writes '1', yellow turns
		// gray and writes '0'.
		char sl = '0';
		if(topImg == horGray) {
			topImg = horYellow;
			sl = '1';
		}
		else {
			topImg = horGray;
		}
		
		String res = "0000";
		if(isWindow) {
			res = m_contData.mWinContours.get(m_winSel);
		}
		else {
			res = m_contData.mDoorContours.get(m_winSel);
		}
		// With no stored entry for the name, only the image flips and no string is written.
		if( res !=null ) {
			StringBuilder wcont = new StringBuilder(res);
			// Example: stored "1011" with a gray top becomes "1111".
			wcont.setCharAt(1, sl);
			if( isWindow) {
				m_contData.mWinContours.put(m_winSel, wcont.toString() );
			}
			else {
				m_contData.mDoorContours.put(m_winSel, wcont.toString() );
			}
		}

		// The table is rebuilt after each toggle so the row icon and the total length match the
		// new string.
		updateImages();
		updateElementsData();
	}
	
	/**
	 * Toggles the bottom side, which is index 3 in the flag string.
	 */
	private void lowerContImgClicked() {
		if(m_winSel == null) {
			return;
		}
		boolean isWindow = true;
		int index = table.getSelectionIndex();
		if(index >= m_windowLst.size())
			isWindow = false;
		
		char sl = '0';
		if(lowImg == horGray) {
			lowImg = horYellow;
			sl = '1';
		}
		else {
			lowImg = horGray;
		}
		String res = "0000";
		if(isWindow) {
			res = m_contData.mWinContours.get(m_winSel);
		}
		else {
			res = m_contData.mDoorContours.get(m_winSel);
		}
		if( res !=null ) {
			StringBuilder wcont = new StringBuilder(res);
			// Index 3 is the bottom flag, e.g. "1111" becomes "1110" when the strip turns gray.
			wcont.setCharAt(3, sl);
			if( isWindow) {
				m_contData.mWinContours.put(m_winSel, wcont.toString() );
			}
			else {
				m_contData.mDoorContours.put(m_winSel, wcont.toString() );
			}
		}

		updateImages();
		updateElementsData();
	}
	
	/**
	 * Toggles the right side, index 2 in the flag string.
	 */
	private void rigthContImgClicked() {
		if(m_winSel == null) {
			return;
		}
		boolean isWindow = true;
		int index = table.getSelectionIndex();
		if(index >= m_windowLst.size())
			isWindow = false;
		
		char sl = '0';
		if(rigthImg == vertGray) {
			rigthImg = vertYellow;
			sl = '1';
		}
		else {
			rigthImg = vertGray;
		}
		String res = "0000";
		if(isWindow) {
			res = m_contData.mWinContours.get(m_winSel);
		}
		else {
			res = m_contData.mDoorContours.get(m_winSel);
		}
		if( res !=null ) {
			StringBuilder wcont = new StringBuilder(res);
			// Index 2 holds the right flag.
			wcont.setCharAt(2, sl);
			if( isWindow) {
				m_contData.mWinContours.put(m_winSel, wcont.toString() );
			}
			else {
				m_contData.mDoorContours.put(m_winSel, wcont.toString() );
			}
		}

		updateImages();
		updateElementsData();
	}
	
	/**
	 * Toggles the left side, index 0 in the flag string.
	 */
	private void leftContImgClicked() {
		
		if(m_winSel == null) {
			return;
		}
		
		boolean isWindow = true;
		int index = table.getSelectionIndex();
		if(index >= m_windowLst.size())
			isWindow = false;
		
		char sl = '0';
		if(leftImg == vertGray) {
			leftImg = vertYellow;
			sl = '1';
		}
		else {
			leftImg = vertGray;
		}
		String res = "0000";
		if(isWindow) {
			res = m_contData.mWinContours.get(m_winSel);
		}
		else {
			res = m_contData.mDoorContours.get(m_winSel);
		}
		
		if( res !=null ) {
			StringBuilder wcont = new StringBuilder(res);
			// Index 0 holds the left flag.
			wcont.setCharAt(0, sl);
			if( isWindow) {
				m_contData.mWinContours.put(m_winSel, wcont.toString() );
			}
			else {
				m_contData.mDoorContours.put(m_winSel, wcont.toString() );
			}
		}

		updateImages();
		updateElementsData();
	}
	
	/**
	 * Puts the stored side images on the four strips and shows the selected element's length, or
	 * disables the picture and shows "-" when nothing is selected.
	 */
	private void updateImages() {
		
		boolean isWindow = true;
		int index = table.getSelectionIndex();
		if(index >= m_windowLst.size())
			isWindow = false;
		
		if(m_winSel != null) {
			topContImg.setEnabled(true);
			lowerContImg.setEnabled(true);
			leftContImg.setEnabled(true);
			rigthContImg.setEnabled(true);
			label.setEnabled(true);
			topContImg.setImage(topImg);
			lowerContImg.setImage(lowImg);
			leftContImg.setImage(leftImg);
			rigthContImg.setImage(rigthImg);
		}
		else {
			topContImg.setEnabled(false);
			lowerContImg.setEnabled(false);
			leftContImg.setEnabled(false);
			rigthContImg.setEnabled(false);
			label.setEnabled(false);
		}
		
		if(m_winSel != null) {
			if(isWindow) {
				// The window length call takes the blind-box flag, so the same string can give a
				// different length for a blind-box bridge.
				indLenLbl.setText( m_contData.getWindowLength(m_winSel, m_isBlindBoxLTB) + " m" );
			}
			else {
				indLenLbl.setText( m_contData.getDoorLength(m_winSel) + " m" );
			}
		}
		else {
			indLenLbl.setText( "-" );
		}
	}

	/**
	 * Rebuilds every table row from the lists and current flag strings, then refreshes the formula
	 * label and the total length.
	 */
	private void updateElementsData() {
		
		// The index is saved first because removeAll drops the selection; it is restored after the
		// rows are rebuilt.
		int selIndex =table.getSelectionIndex();
		
		table.removeAll();
		table.clearAll();
		
		// Only a blind-box bridge with data version 1 shows the doubled formula; any other type or
		// version shows the single one.
		if( m_ltbridge != null && m_contData != null ) {
			if(  m_ltbridge.mType == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE 
					&& m_contData.mVersion == 1  ) {
				bbLbl3.setText("( Lestore = 2 x (Ljanela + 2 x E ))");
			}
			else {
				bbLbl3.setText("( Lestore = Ljanela + 2 x E )");
			}
		}

		for( Window wind : m_windowLst ) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, wind.getName() );
			String size = "";
			// A hard-coded area shows the area value instead of width x height, e.g. "1.2x1.5" for
			// a window 1.2 wide and 1.5 high.
			if( wind.isHardcodedArea() ) {
				size = Double.toString( wind.getArea( true ) );
			}
			else {
				size = wind.getWidth() + "x" + wind.getHeight();
			}
			ti.setText(1, size );
			ti.setText(2, Integer.toString( wind.getNumberOfEquals() ) );
			ti.setText(3, wind.getOrientation( false ).toString() );
			// The icon for column 4 comes from the four flags stored under the element's name.
			String val = m_contData.mWinContours.get(wind.getName());
			Image img = getImageFromValue( val );
			img.getImageData().height = 14;
			img.getImageData().width = 14;
			ti.setImage(4, img);	
		}
		
		for( Surrounding surr : m_surrLst ) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, surr.getName() );
			String size = "";
			if( surr.isHardcodedArea() ) {
				size = Double.toString( surr.getArea( true ) );
			}
			else {
				size = surr.getWidth() + "x" + surr.getHeight();
			}
			ti.setText(1, size );
			ti.setText(2, Integer.toString( surr.getEqualParts() ) );
			ti.setText(3, surr.getOrientation().toString() );
			String val = m_contData.mDoorContours.get(surr.getName());
			Image img = getImageFromValue( val );
			img.getImageData().height = 14;
			img.getImageData().width = 14;
			ti.setImage(4, img);
		}
		
		// Rows are rebuilt in the same order, so the saved index points at the same element; -1
		// leaves nothing selected.
		table.select(selIndex);
		if( selIndex > -1 ) {
			TableItem item = table.getItem(selIndex);
			if( item != null )
				table.showItem( item );
		}
		
		// The total uses the blind-box length or the contour length depending on the bridge type
		// found in setUp.
		if(m_isBlindBoxLTB) {
			totalLenLbl.setText( m_contData.getBBTotalLength() + " m" );
		}
		else {
			totalLenLbl.setText( m_contData.getContourTotalLength() + " m" );
		}
	}
	
	/**
	 * Maps a four-flag string to one of the sixteen icons; any character other than '0' counts as
	 * set, and a string not exactly four long returns null.
	 */
	private Image getImageFromValue(String val) {
		
		boolean left = false;
		boolean top = false;
		boolean rigth = false;
		boolean bottom = false;
		
		if( val.length() != 4 ) {
			return null;
		}
		char cleft = val.charAt(0);
		if( cleft != '0' ) {
			left = true;
		}
		char ctop = val.charAt(1);
		if( ctop != '0' ) {
			top = true;
		}
		char crigth = val.charAt(2);
		if( crigth != '0' ) {
			rigth = true;
		}
		char cbottom = val.charAt(3);
		if( cbottom != '0' ) {
			bottom = true;
		}
		
		// Example mappings traced through the branches: "0000" gives wi1, "1000" wi2, "0100" wi3,
		// "0010" wi4, "0001" wi5 and "1111" wi16.
		if(left) { // 0
			if(top) { // 1
				if(rigth) { // 2
					if(bottom) { // 3
					   return wi16;	
					}
					else {
						return wi12;
					}
				}
				else {
					if(bottom) {
						return wi13;
					}
					else { 
						return wi6;
					}
				}
				
			}
			else {
				if(rigth) {
					if(bottom) { 
						return wi14;
					}
					else {
						return wi7;
					}
				}
				else {
					if(bottom) {
						return wi8;
					}
					else {
						return wi2;
					}
				}
			}
		}
		else { // !left
			if(top) { // 1
				if(rigth) { // 2
					if(bottom) { // 3
					   return wi15;	
					}
					else {
						return wi9;
					}
				}
				else {
					if(bottom) {
						return wi10;
					}
					else { 
						return wi3;
					}
				}
				
			}
			else {
				if(rigth) {
					if(bottom) { 
						return wi11;
					}
					else {
						return wi4;
					}
				}
				else {
					if(bottom) {
						return wi5;
					}
					else {
						return wi1;
					}
				}
			}
		}

	}
	
	/**
	 * Loads the selected row's flag string into the four side images; with no selection it clears
	 * m_winSel so the side clicks are ignored.
	 */
	private void tableItemSelected() {
		TableItem []titemsel = table.getSelection();
		TableItem itemSel = null;
		
		boolean isWindow = true;
		int index = table.getSelectionIndex();
		
		if(titemsel.length > 0) {
			itemSel = titemsel[0];
		}
		
		// All sides are reset to gray first, so only flags set in the stored string turn yellow.
		if(itemSel != null) {
			leftImg = vertGray;
			topImg = horGray;
			rigthImg = vertGray;
			lowImg= horGray;
			
			m_winSel = itemSel.getText(0);
			// As in the click handlers, the row index decides whether the name is looked up among
			// windows or doors.
			if(index >= m_windowLst.size())
				isWindow = false;
			
			String val = null;
			if(isWindow) {
				val = m_contData.mWinContours.get(m_winSel);
			}
			else {
				val = m_contData.mDoorContours.get(m_winSel);
			}
			
			// With no stored entry the method returns here without calling updateImages.
			if( val == null ) {
				return;
			}
			
			char cleft = val.charAt(0);
			if( cleft != '0' ) {
				leftImg = vertYellow;
			}
			char ctop = val.charAt(1);
			if( ctop != '0' ) {
				topImg = horYellow;
			}
			char crigth = val.charAt(2);
			if( crigth != '0' ) {
				rigthImg = vertYellow;
			}
			char cbottom = val.charAt(3);
			if( cbottom != '0' ) {
				lowImg = horYellow;
			}
		}
		else {
			m_winSel = null;
		}
		updateImages();
	}
	
	/**
	 * Runs once from open after the widgets exist. It decides the bridge kind, loads the element
	 * lists and prepares the working contour data so that every listed element has a string.
	 */
	private void setUp() {
	
		// Only this bridge type enables the extension controls and sets the blind-box flag; the
		// flag starts false and is never cleared.
		if(m_ltbridge.getType() == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE) {
			textLbl.setText("Liga\u00e7\u00e3o de fachada com caixa de estore");
			bbLbl1.setEnabled(true);
			bbLbl2.setEnabled(true);
			bbLbl3.setEnabled(true);
			bbExtEdit.setEnabled(true);	
			m_isBlindBoxLTB = true;
		}
		else {
			textLbl.setText("Liga\u00e7\u00e3o de fachada com caixilho");
			bbLbl1.setEnabled(false);
			bbLbl2.setEnabled(false);
			bbLbl3.setEnabled(false);
			bbExtEdit.setEnabled(false);
		}
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		m_windowLst = unit.getWindows();
		// Surroundings of any other type are left out of both the table and the contour data.
		m_surrLst = new ArrayList<Surrounding>();
		for(Surrounding bs : unit.getSurroundingLst()) {
			if( bs.getType() == SurroundingTypeEn.DOOR) {
				m_surrLst.add(bs);
			}
		}
		
		// Edits go to a clone, so Cancel leaves the bridge's own data as it was until Accept
		// stores the copy.
		if(m_ltbridge.getContourData() != null) {
			try {
				m_contData = m_ltbridge.getContourData().clone();
			} catch (CloneNotSupportedException e) {}
		}
		
		// If cloning threw, the bridge's own object is used directly, and edits then change it in
		// place.
		if( m_contData == null )
			m_contData = m_ltbridge.getContourData();
		
		// With no existing data, a new inner-class instance tied to the bridge is created and
		// every element starts with no sides.
		if( m_contData == null ) {
			m_contData = m_ltbridge.new WindowContourData(unit);
			for( Window bw : m_windowLst ) {
				m_contData.mWinContours.put(bw.getName(), "0000");
			}
			
			for( Surrounding bs : m_surrLst ) {
				m_contData.mDoorContours.put(bs.getName(), "0000");
			}
		}
		else {
			// Existing data gains "0000" for elements added since it was saved; entries for names
			// no longer in the unit are kept.
			for( Window bw : m_windowLst ) {
				if( !m_contData.mWinContours.containsKey(bw.getName())) 
					m_contData.mWinContours.put(bw.getName(), "0000");
			}
			
			for( Surrounding bs : m_surrLst ) {
				if( !m_contData.mDoorContours.containsKey(bs.getName() )) 
					m_contData.mDoorContours.put(bs.getName(), "0000");
			}
		}
		
		plusLengthEdit.setText( Double.toString( m_contData.mPlusLenght ) ); 
		bbExtEdit.setText( Double.toString( m_contData.mBbExtendLength ));		
		
		updateElementsData();
		updateImages();
	}
	
	/**
	 * Parses the extra-length field on focus loss. An empty field counts as 0; an unchanged value
	 * does nothing.
	 */
	private void plusLengthEdited() {
		
		String text = plusLengthEdit.getText().trim();
		if(text.isEmpty() ) {
			text = "0";
		}
		
		try {
			double val = DMath.toDouble(text);
			if( val != m_contData.mPlusLenght ) {
				// A value set by formula is only replaced after the user confirms; declining keeps
				// both the value and the formula, though the field keeps the typed text.
				if( m_contData.mPlusLengthFormula != null ) {
					String mess = "O valor est\u00E1 definido por uma f\u00F3rmula.\n"
							+ "Tem a certeza que quer substituir essa f\u00F3rmula ?";
					int res = GUIAux.showQuestionMessage(shell, "Editar valor", mess, SWT.NO | SWT.YES);
					if( res != SWT.YES ) {
						return;
					}
				}
				// Typing a number drops the formula, so later edits no longer ask for
				// confirmation.
				m_contData.mPlusLenght = val;
				m_contData.mPlusLengthFormula = null;
				updateElementsData();
			}
		}
		catch( NumberFormatException nfe ) {
			// Unparseable text is rejected and the field is reset to the last stored value.
			String mess = "O valor inserido n\u00E3o \u00E9 v\u00E1lido";
			GUIAux.showWarningMessage(shell, "Erro", mess );
			plusLengthEdit.setText( Double.toString( m_contData.mPlusLenght ) );
		}
	}
	
	/**
	 * Opens the formula editor with the current formula and, on a non-null result, evaluates it
	 * with exp4j to set the extra length.
	 */
	private void plusFormulaBtnClicked() {
		
		FormulaWindow win = new FormulaWindow(shell);
		String exist_for = m_contData.mPlusLengthFormula;
		String n_formula = win.open(exist_for);
		
		if( n_formula != null ) {
			try {
				// Value and formula are assigned only after calculate succeeds; a parse or
				// evaluation error shows a warning and keeps the old pair.
				Calculable calc = new ExpressionBuilder( n_formula ).build();
				m_contData.mPlusLenght = calc.calculate();
				m_contData.mPlusLengthFormula = n_formula;
				plusLengthEdit.setText( Double.toString( m_contData.mPlusLenght ) );		
			}
			catch(Exception ue) {
				GUIAux.showWarningMessage(shell, "Erro", "Erro ao aplicar a f\u00F3rmula");
			}
		}
		// The table and total are refreshed even when the editor returned null.
		updateElementsData();
	}
	
	/**
	 * Parses the blind-box extension field on focus loss, treating an empty field as 0 and storing
	 * any parsed value without a range check.
	 */
	private void bbExtEdited() {
		
		// Guards the case where focus is lost before setUp has created the contour data.
		if( m_contData == null ) {
			return;
		}
		
		String text = bbExtEdit.getText().trim();
		if(text.isEmpty() ) {
			text = "0";
		}
		
		try {
			double val = DMath.toDouble(text);
			m_contData.mBbExtendLength = val;
			updateElementsData();
		}
		catch( NumberFormatException nfe ) {
			String mess = "O valor inserido n\u00E3o \u00E9 v\u00E1lido";
			GUIAux.showWarningMessage(shell, "Erro", mess );
			bbExtEdit.setText( Double.toString( m_contData.mBbExtendLength ) );
		}
	}
}
