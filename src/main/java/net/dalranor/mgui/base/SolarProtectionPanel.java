/*
 * Shows and edits the shadings of one Window inside an SWT group. setUp stores the window, fills
 * the blind box combo from the BlindBoxPermEn values and calls updateShadings, which rebuilds the
 * one-column table from the window's shading list. The add, edit, remove and move icons and the
 * combo change the window directly and then rebuild the table. Add, edit, remove and combo changes
 * notify every parent dialog that has been set; moves notify only the table dialog. Table row
 * indexes are used as indexes into the window's shading list, so the table is rebuilt after every
 * change to that list, and each handler warns and does nothing while no window is set.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.win.ShadingWindow;
import net.dalranor.mgui.base.win.WindowTableWindowCore;
import net.dalranor.mgui.base.win.WindowWindow;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Panel for editing window solar protection (shading)
 */
public class SolarProtectionPanel extends Group {

	// parent dialog references
	private WindowWindow parentDialog = null;
	/**
	 * Both parents are optional and may stay null; every handler checks each one before calling
	 * solarProtectionChanged.
	 */
	private WindowTableWindowCore parentTableDialog = null;

	// window reference
	private Window window = null;
	
	// shadings table
	private final Table shadingTable;
	
	// blind box perm combo
	private final Combo blindBoxCombo;
	
	// text label for blind box perm combo
	private final Label lblCaixaDeEstore;
	private final Label moveDwnBtn;
	private final Label moveUpBtn;

	/**
	 * Constructor
	 * @param parent : Parent Composite
	 */
	public SolarProtectionPanel(Composite parent) {
		
		super(parent, SWT.NONE);
		this.setSize( 310, 250 );
		
		// Fonts come from the shared coreWorker; the italic one is used only for the Interior and
		// Exterior labels.
		Font font = Globals.coreWorker.normalFont;
		Font fontItalic = Globals.coreWorker.italicFont;
		
		// set font
		this.setFont( font );
		
		this.setLayout( new GridLayout( 3, false ) );
		
		Label lblProtecesSolares = new Label(this, SWT.NONE);
		lblProtecesSolares.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false,
				false, 2, 1 ) );
		lblProtecesSolares.setText( "Protecções solares" );
		lblProtecesSolares.setFont( font );
		
		// label for interior shadings
		{
			Label lblInterior = new Label(this, SWT.NONE);
			lblInterior.setLayoutData( new GridData( SWT.RIGHT, SWT.BOTTOM, false,
					false, 1, 1 ) );
			lblInterior.setAlignment( SWT.RIGHT );
			lblInterior.setText( "Interior" );
			lblInterior.setFont( fontItalic );
		}
		
		// shadings table
		{
			// FULL_SELECTION highlights the whole row; getSelectionIndex is read by the edit,
			// remove and move handlers and used directly as an index into the window's shading
			// list.
			shadingTable = new Table(this, SWT.FULL_SELECTION);
			GridData gd_shadingTable = new GridData( SWT.FILL, SWT.CENTER, true,
					false, 7, 1 );
			gd_shadingTable.heightHint = 130;
			shadingTable.setLayoutData( gd_shadingTable );
			shadingTable.setFont( font );
			shadingTable.setHeaderVisible( true );
			shadingTable.setLinesVisible( false );
			
			// table columns
			{
				TableColumn tblclmnDesignao = new TableColumn(shadingTable,
						SWT.NONE);
				// 286 is also the minimum width that updateShadings restores after packing the
				// column.
				tblclmnDesignao.setWidth( 286 );
				tblclmnDesignao.setText( "Designação" );

			}
		}
		
		// set buttons
		{
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false,
					false, 2, 1 ) );
			GridLayout gl_composite = new GridLayout( 6, false );
			gl_composite.marginHeight = 0;
			gl_composite.marginWidth = 0;
			composite.setLayout( gl_composite );

			// remove shading button
			{
				// Image labels act as buttons: the action runs in mouseDown, on press rather than
				// release, so a press that is then dragged off the icon still triggers it.
				Label removeShading = new Label(composite, SWT.NONE);
				removeShading.addMouseListener( new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						removeShadingClicked();
					}
				} );
				removeShading.setImage( SWTResourceManager.getImage(
						SolarProtectionPanel.class, "/delete_16.png" ) );
				removeShading.setFont( font );
			}
			
			// edit shading button
			{
				Label editShading = new Label(composite, SWT.NONE);
				editShading.setSize( 16, 16 );
				editShading.addMouseListener( new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						editShadingClicked();
					}
				} );
				editShading.setImage( SWTResourceManager.getImage(
						SolarProtectionPanel.class, "/64_16.png" ) );

				editShading.setFont( font );
			}
		
			// add shading button
			{
				Label addShading = new Label(composite, SWT.NONE);
				addShading.setSize( 16, 16 );
				addShading.addMouseListener( new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						addShadingClicked();
					}
				} );
				addShading.setImage( SWTResourceManager.getImage(
						SolarProtectionPanel.class, "/112_16.png" ) );
				addShading.setFont( font );
			}
			
			// blank space
			{
				// Empty label with a 25 pixel width hint that separates the remove, edit and add
				// icons from the two move icons in the six-column row.
				Label lblNewLabel = new Label(composite, SWT.NONE);
				GridData gd_lblNewLabel = new GridData( SWT.LEFT, SWT.CENTER,
						false, false, 1, 1 );
				gd_lblNewLabel.widthHint = 25;
				lblNewLabel.setLayoutData( gd_lblNewLabel );
			}
			
			// move shading up
			{
				moveUpBtn=new Label(composite, SWT.NONE);
				moveUpBtn.addMouseListener( new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						moveUpBtnClicked();
					}
				} );
				moveUpBtn.setImage( SWTResourceManager.getImage( SolarProtectionPanel.class, "/navigate_up_icon_24.png" ) );
				moveUpBtn.setFont( font );
			}
			// move shading down
			{
				moveDwnBtn=new Label(composite, SWT.NONE);
				moveDwnBtn.addMouseListener( new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						moveDwnBtnClicked();
					}
				} );
				moveDwnBtn.setImage( SWTResourceManager.getImage( SolarProtectionPanel.class, "/navigate_down_icon_24.png" ) );
				moveDwnBtn.setFont( font );
			}
		}
		

		
		// label for exterior shadings
		{
			Label lblExterior =new Label(this, SWT.NONE);
			lblExterior.setLayoutData( new GridData( SWT.RIGHT, SWT.TOP, false,
					false, 1, 1 ) );
			lblExterior.setText( "Exterior" );
			lblExterior.setFont( fontItalic );
			lblExterior.setAlignment( SWT.RIGHT );
		}
		
		// BLIND BOX PERMANENCE
		{
			// blind box label
			{
				lblCaixaDeEstore = new Label(this, SWT.NONE);
				lblCaixaDeEstore.setText( "Caixa de estore" );
				lblCaixaDeEstore.setFont( font );
			}
			
			// combo
			{
				// READ_ONLY keeps the text to one of the items added in setUp, so
				// blindBoxComboChanged passes fromName one of the toName strings.
				blindBoxCombo = new Combo(this, SWT.READ_ONLY);
				blindBoxCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER,
						false, false, 2, 1 ) );
				blindBoxCombo.setFont( font );
				blindBoxCombo.addSelectionListener( new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						blindBoxComboChanged();
					}
				} );
			}
		}
	}

	/**
	 * SWT normally rejects subclasses of its widgets such as Group; leaving this empty lets this
	 * panel extend Group.
	 */
	@Override
	protected void checkSubclass() {

	}
	
	/**
	 * Determines if the blind box combo is enabled or disable
	 * @param enable : True if shall be enable, false otherwise
	 */
	void enableBlindBlox(boolean enable) {
		
		// The label is enabled or disabled together with the combo so the two always appear in the
		// same state.
		blindBoxCombo.setEnabled(enable);
		lblCaixaDeEstore.setEnabled(enable);
		
	}

	/**
	 * Set up the solar protection panel
	 * @param window : Window
	 */
	public void setUp(Window window) {

		// With no window the combo keeps any items from an earlier setUp, updateShadings empties
		// the table, and every handler then refuses to act.
		if (window==null) {
			this.window=null;
			blindBoxCombo.select(0);
		} else {
			this.window=window;
			
			// ind_sel records where the window's current value falls in values() order, which is
			// also the order the items are added; if it equals the third constant, ind_sel becomes
			// 2.
			int ind_sel = -1;
			int curr = 0;
			// Items are rebuilt on each call, so repeated setUp calls never duplicate entries.
			blindBoxCombo.removeAll();
			
			// get combo items
			for (BlindBoxPermEn bb : BlindBoxPermEn.values() ) {
				blindBoxCombo.add( bb.toName() );
				if (window.getBlindBoxPerm()==bb)
					ind_sel=curr;
				++curr;
			}
			
			if (ind_sel!=-1) {
				// select does not fire the selection listener, so showing the window's own value
				// writes nothing back and notifies no parent.
				blindBoxCombo.select(ind_sel);
			} else {
				// When the window's value matches no constant, for example when it is null, the
				// first entry is shown and blindBoxComboChanged is called explicitly to store it
				// in the window and notify the parents, so window and combo agree.
				blindBoxCombo.select(0);
				blindBoxComboChanged();
			}

		}
		
		updateShadings();
		
	}
	
	/**
	 * Event when add shading is clicked
	 */
	private void addShadingClicked() {

		if (window==null) {
			String mesg = "Não possui nenhuma janela seleccionada";
			GUIAux.showWarningMessage( this.getShell(), "Erro",	mesg);
			return;
		}
		
		ShadingWindow win = new ShadingWindow( this.getShell() );
		// The dialog starts empty with HIGH occlusion; a non-null result holds the shading, color,
		// mobility flag and occlusion at indexes 0 to 3, cast in that order below, while a null
		// result leaves the window untouched.
		List<Object> res = win.open( null, null, false,
				true, NOcclusionISO10077En.HIGH );
		if (res!=null) {
			window.addShading( (Shading)res.get( 0 ), (ColorEn)res.get( 1 ),
					(Boolean)res.get( 2 ), (NOcclusionISO10077En)res.get( 3 ), -1 );
			updateShadings();
			if (parentDialog!=null) parentDialog.solarProtectionChanged();
			if (parentTableDialog!=null) parentTableDialog.solarProtectionChanged();
		}
	}
	
	/**
	 * Event when edit shading is clicked
	 */
	private void editShadingClicked() {

		if (window==null) {
			String mesg = "Não possui nenhuma janela seleccionada";
			GUIAux.showWarningMessage( this.getShell(), "Erro",	mesg);
			return;
		}
		
		// Nothing happens when no row is selected; otherwise the row index picks the matching
		// element because updateShadings adds one row per list element in list order.
		int selected = shadingTable.getSelectionIndex();
		if (selected != -1) {
			List<Window.ShadingEl> shadingLst = window.getShadingLst();
			Window.ShadingEl selItem = shadingLst.get(selected);
			ShadingWindow win = new ShadingWindow( this.getShell() );
			// The dialog opens pre-filled with the element's current shading, color, mobility and
			// occlusion, and replaceShading receives the old Shading object together with the four
			// new values.
			List<Object> res = win.open( selItem.mShading, 
					selItem.mColor, selItem.mIsMobile, true, selItem.mNocclusion );
			if (res!=null) {
				window.replaceShading( selItem.mShading, (Shading)res.get( 0 ),
						(ColorEn)res.get( 1 ), (Boolean)res.get( 2 ),
						(NOcclusionISO10077En)res.get( 3 ) );
				updateShadings();
				if (parentDialog!=null) parentDialog.solarProtectionChanged();
				if (parentTableDialog!=null) parentTableDialog.solarProtectionChanged();
			}
		}
	}

	/**
	 * Event when remove shading is clicked
	 */
	private void removeShadingClicked() {
		
		if (window==null) {
			String mesg = "Não possui nenhuma janela seleccionada";
			GUIAux.showWarningMessage( this.getShell(), "Erro",	mesg);
			return;
		}
		
		// confirm delete
		String mess = "Tem a certeza que quer remover o sombreamento seleccionado ?";
		// The question is asked before the selection is read; answering anything but Yes changes
		// nothing, and Yes with no selected row removes nothing.
		int res = GUIAux.showQuestionMessage( this.getShell(),
				"Remover Sombreamento", mess, SWT.YES | SWT.NO );

		if (res != SWT.YES) return;
		
		int selected = shadingTable.getSelectionIndex();
		if (selected != -1) {
			List<Window.ShadingEl> shadingLst = window.getShadingLst();
			Window.ShadingEl selItem = shadingLst.get(selected);
			// Removal passes the selected element's Shading object to the window rather than the
			// row index.
			window.removeShading( selItem.mShading );
			updateShadings();
			if (parentDialog!=null) parentDialog.solarProtectionChanged();
			if (parentTableDialog!=null) parentTableDialog.solarProtectionChanged();
		}
	}
	
	/**
	 * Event when blind box combo has changed
	 */
	private void blindBoxComboChanged() {

		if (window==null) {
			String mesg = "Não possui nenhuma janela seleccionada";
			GUIAux.showWarningMessage( this.getShell(), "Erro",	mesg);
			return;
		}
		
		String name = blindBoxCombo.getText();
		// The combo text is turned back into the enum through fromName, paired with the toName
		// strings used to fill the combo.
		window.setBlindBoxPerm( BlindBoxPermEn.fromName(name) );
			
		if (parentDialog!=null) parentDialog.solarProtectionChanged();
		if (parentTableDialog!=null) parentTableDialog.solarProtectionChanged();
	}
	
	/**
	 * Update the shadings displayed
	 */
	private void updateShadings() {
		
		// Rows are cleared first even when no window is set, so a null window shows an empty
		// table.
		shadingTable.removeAll();
		
		if (window!=null) {
	
			List<Window.ShadingEl> shadingLst = window.getShadingLst();
			
			for (Window.ShadingEl sl : shadingLst ) {
				
				TableItem ti = new TableItem(shadingTable, SWT.NONE);
				// The description is built from the Shading object itself, so its own color type
				// and mobility are saved, replaced by this element's mColor and mIsMobile for the
				// getDescription call, and then restored, leaving the Shading as it was.
				ColorEn cen = sl.mShading.getColorType();
				boolean opn = sl.mShading.isMobile();
				sl.mShading.setColorType( sl.mColor );
				sl.mShading.setMobile( sl.mIsMobile );
				String sname = Globals.coreWorker.getDescription(sl.mShading, false);
				sl.mShading.setColorType( cen );
				sl.mShading.setMobile( opn );
				ti.setText(0, sname);
			}

			try {
				// pack sizes the column to its widest text; any exception is reported through
				// sendCrashError instead of stopping the refresh.
				shadingTable.getColumn(0).pack();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
			
			try {
				// Keeps the column at least 286 pixels wide: a packed width of 200 is widened to
				// 286, while 350 is kept.
				int width = shadingTable.getColumn(0).getWidth();
				if (width<286)
					shadingTable.getColumn(0).setWidth( 286 );
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		shadingTable.redraw();
	}

	/**
	 * Set window window dialog (which this shading table owns)
	 * @param dialog : Dialogo da janela
	 */
	public void setWindowWindow(WindowWindow dialog) {
		
		parentDialog = dialog;
		
	}

	/**
	 * Set window table window core which this shading table owns
	 * @param wtable : Tabela de janelas
	 */
	public void setWindowTableWindowCore(WindowTableWindowCore wtable) {

		parentTableDialog = wtable;
		
	}
	
	/**
	 * Event when move up button has been clicked
	 */
  private void moveUpBtnClicked() {
		
		if (window==null) {
			String mesg = "Não possui nenhuma janela seleccionada";
			GUIAux.showWarningMessage( this.getShell(), "Erro",	mesg);
			return;
		}
		
		int selected = shadingTable.getSelectionIndex();
		if (selected != -1) {
			List<Window.ShadingEl> shadingLst = window.getShadingLst();
			Window.ShadingEl selItem = shadingLst.get(selected);
			// The move happens in the window's list and the table is then rebuilt; removeAll in
			// updateShadings clears the row selection, so the moved row is no longer selected.
			window.moveShadingUp( selItem );
			updateShadings();
			if (parentTableDialog!=null) parentTableDialog.solarProtectionChanged();
		}		
		
	}
  
  /**
	 * Event when move down button has been clicked
	 */
  private void moveDwnBtnClicked() {
		
		if (window==null) {
			String mesg = "Não possui nenhuma janela seleccionada";
			GUIAux.showWarningMessage( this.getShell(), "Erro",	mesg);
			return;
		}
		
		int selected = shadingTable.getSelectionIndex();
		if (selected != -1) {
			List<Window.ShadingEl> shadingLst = window.getShadingLst();
			Window.ShadingEl selItem = shadingLst.get(selected);
			// Same steps as moving up, calling moveShadingDown; as with moving up, only the table
			// dialog is notified.
			window.moveShadingDown( selItem );
			updateShadings();
			if (parentTableDialog!=null) parentTableDialog.solarProtectionChanged();
		}		
		
	}
}
