package net.dalranor.mgui.base.win;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class WinSolutionWindow extends Dialog {

	private ShutterTypeISO10077En 	m_isoShutter = ShutterTypeISO10077En.SYSTEM1;
	private NOcclusionISO10077En 	m_isoNocc = NOcclusionISO10077En.AVERAGE;

	// Whether uValDataPanel currently holds the ISO 10077 layout
	private boolean					m_iso10077DataShown = true;

	private Text 		uEdit;
	private Text 		u11Edit;
	private Text 		u21Edit;
	private Text 		u31Edit;
	private Text 		u41Edit;
	private Text 		u12Edit;
	private Text 		u13Edit;
	private Text 		u22Edit;
	private Text 		u23Edit;
	private Text 		u32Edit;
	private Text 		u42Edit;
	private Text 		u33Edit;
	private Text 		u43Edit;
	private Combo 		glassSpacerCombo;
	private Button 		setURadio;

	private Label 		lblO1;
	private Label 		lblO2;
	private Label 		lblO3;
	private Label 		lblO7;
	private Label 		lblO4;
	private Label 		lblO8;
	private Label 		lblO5;
	private Label 		lblO9;
	private Label 		lblO6;
	private Label 		lblO10;
	private Label 		lblO11;
	private Label 		lblO12;
	private Label 		lblO13;
	private Label 		lblO14;
	private Label 		lblO15;
	private Label 		lblO16;
	private Label 		lblO17;

	private Composite 	uValDataPanel;
	private Label 		lblNewLabel_1;
	private Text 		psiGEdit;
	private Label 		lblNewLabel_6;
	private Text 		widthWinEdit;
	private Text 		lenghtWinEdit;
	private Text 		nGlassWinEdit;
	private Text 		rshProtEdit;
	private Label 		uwdnLbl;
	private Label 		drLbl;
	private Label 		abLbl;
	private Label 		uwResLbl;
	private Combo 		nOccCombo;
	private Combo 		protectionCombo;
	private Label 		lblP1;
	private Label 		lblP2;
	private Label 		lblP3;
	private Label 		lblP4;
	private Label 		lblP5;
	private Label 		lblP6;
	private Label 		lblNewLabel_15;
	private Button 		fromIndividualCheck;
	private Group 		calcExampleGroup;
	private Button 		showISOCalcExampleCheck;
	
  // interpolation Uwdn
  private Text 			interpolationUwdnEdit;
  private Button 		interpolationUwdnCheck;
  private Label 		interpolationUwdnUnitLbl;
  private Composite 	interpolationUwdnPanel;
  private Composite 	composite_12;

	/**
	 * Switches uValDataPanel between the ISO 10077 layout (isIso true) and the per-opening table
	 * of U values (isIso false). The panel is rebuilt only when the requested mode differs from
	 * m_iso10077DataShown. A call for the mode already shown skips both branches and only re-packs
	 * the panel. The flag starts true, so a first call with isIso true rebuilds nothing.
	 */
	private void setUpanel(
			boolean isIso
			){
		// Both fonts come from the shared core worker, so every widget built below matches the
		// rest of the application.
		Font normalFont = Globals.coreWorker.normalFont;
		Font boldFont = Globals.coreWorker.boldFont;

		// Rebuilds only on a real switch. Repeated calls with the same mode never dispose widgets
		// the user may be editing.
		if ( isIso == true && m_iso10077DataShown == false ){
			// remover layout atual!
			for (Control ctr : uValDataPanel.getChildren() ){
				ctr.dispose();
			}
			m_iso10077DataShown = true;
			// Five columns. Every span below (5 for full-width rows, 3 plus 1 plus 1 for the
			// result row) assumes this count, so changing it shifts every later cell.
			uValDataPanel.setLayout(new GridLayout(5, false));
			uValDataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			// Glass spacer material
			lblNewLabel_1 = new Label(uValDataPanel, SWT.NONE);
			lblNewLabel_1.setText("Tipo de distanciador entre vidros");
			lblNewLabel_1.setFont(normalFont);

			glassSpacerCombo = new Combo(uValDataPanel, SWT.READ_ONLY);
			glassSpacerCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					glassSpacerComboChanged();
				}
			});
			glassSpacerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			glassSpacerCombo.setFont(normalFont);

			lblNewLabel_6 = new Label(uValDataPanel, SWT.RIGHT);
			GridData gd_lblNewLabel_6 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_6.widthHint = 45;
			lblNewLabel_6.setLayoutData(gd_lblNewLabel_6);
			lblNewLabel_6.setText("Ψg =");
			lblNewLabel_6.setFont(normalFont);

			psiGEdit = new Text(uValDataPanel, SWT.BORDER);
			// Fires on every keystroke and also on programmatic setText, including the fill done
			// by fromIsoUpdateData at the end of this branch.
			psiGEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					psiGEdited();
				}
			});
			GridData gd_psiGEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_psiGEdit.widthHint = 40;
			psiGEdit.setLayoutData(gd_psiGEdit);
			psiGEdit.setFont(normalFont);

			lblNewLabel_15 = new Label(uValDataPanel, SWT.NONE);
			lblNewLabel_15.setText("W/m.°C");

			// Toggles the visibility of calcExampleGroup through showISOCalculationExample. The
			// group is created hidden further down.
			showISOCalcExampleCheck = new Button(uValDataPanel, SWT.CHECK);
			showISOCalcExampleCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					showISOCalculationExample();
				}
			});
			showISOCalcExampleCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			showISOCalcExampleCheck.setText("Mostrar exemplo de cálculo da solução para uma janela pela EN ISO 10077-1");
			showISOCalcExampleCheck.setFont(normalFont);

			// Calculation Example
			calcExampleGroup = new Group(uValDataPanel, SWT.NONE);
			calcExampleGroup.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
			calcExampleGroup.setText("Exemplo de cálculo de Uw e Uwdn");
			calcExampleGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
			calcExampleGroup.setLayout(new GridLayout(5, false));
			calcExampleGroup.setFont(boldFont);

			Label lblNewLabel_10 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_10.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblNewLabel_10.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_10.setText("Estes dados servem unicamente para verificar os resultados de cálculo do Uw e Uwdn para diversas situações");
			lblNewLabel_10.setFont(boldFont);

			Label lblOsResultadosFinais = new Label(calcExampleGroup, SWT.NONE);
			lblOsResultadosFinais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblOsResultadosFinais.setText("Não são utilizados no processo. Os resultados finais vão depender de cada vão independentemente.");
			lblOsResultadosFinais.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblOsResultadosFinais.setFont(boldFont);

			// Nested 7-column grid with zero margins, so the dimension fields line up with the
			// group's edge instead of being inset.
			Composite composite_13 = new Composite(calcExampleGroup, SWT.NONE);
			composite_13.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			GridLayout gl_composite_13 = new GridLayout(7, false);
			gl_composite_13.marginHeight = 0;
			gl_composite_13.marginWidth = 0;
			composite_13.setLayout(gl_composite_13);

			Label lblNewLabel_11 = new Label(composite_13, SWT.NONE);
			lblNewLabel_11.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_11.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			lblNewLabel_11.setText("Dimensão do vão:");
			lblNewLabel_11.setFont(normalFont);

			Label lblNewLabel_18 = new Label(composite_13, SWT.NONE);
			lblNewLabel_18.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_18.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_18.setText("Largura (m)");
			lblNewLabel_18.setFont(normalFont);

			widthWinEdit = new Text(composite_13, SWT.BORDER);
			widthWinEdit.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					widthWinEdited();
				}
			});
			widthWinEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_widthWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_widthWinEdit.widthHint = 35;
			widthWinEdit.setLayoutData(gd_widthWinEdit);
			widthWinEdit.setFont(normalFont);

			Label lblNewLabel_19 = new Label(composite_13, SWT.NONE);
			lblNewLabel_19.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_19.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_19.setText("Altura (m)");
			lblNewLabel_19.setFont(normalFont);

			lenghtWinEdit = new Text(composite_13, SWT.BORDER);
			lenghtWinEdit.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					lenghtWinEdited();
				}
			});
			lenghtWinEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_lenghtWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lenghtWinEdit.widthHint = 35;
			lenghtWinEdit.setLayoutData(gd_lenghtWinEdit);
			lenghtWinEdit.setFont(normalFont);

			Label lblNewLabel_20 = new Label(composite_13, SWT.NONE);
			lblNewLabel_20.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_20.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_20.setText("Número de vidros independentes no vão");
			lblNewLabel_20.setFont(normalFont);

			nGlassWinEdit = new Text(composite_13, SWT.BORDER);
			nGlassWinEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					nGlassWinEdited();
				}
			});
			nGlassWinEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_nGlassWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_nGlassWinEdit.widthHint = 35;
			nGlassWinEdit.setLayoutData(gd_nGlassWinEdit);
			nGlassWinEdit.setFont(normalFont);

			// The label spans 3 of the group's 5 columns. Together with uwResLbl and the unit
			// label it fills exactly one row.
			Label lblNewLabel_12 = new Label(calcExampleGroup, SWT.NONE );
			lblNewLabel_12.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
			// setSize has no lasting effect on a control managed by GridLayout, because the layout
			// sets bounds on the next pass. The same holds for the other setSize calls in this
			// group.
			lblNewLabel_12.setSize(357, 17);
			lblNewLabel_12.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_12.setAlignment(SWT.RIGHT);
			lblNewLabel_12.setText("Resultado considerando apenas Vidro + Caixilho Uw = ");
			lblNewLabel_12.setFont(normalFont);

			uwResLbl = new Label(calcExampleGroup, SWT.NONE );
			uwResLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			uwResLbl.setSize(54, 18);
			uwResLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			uwResLbl.setText("0.00");
			uwResLbl.setFont(boldFont);

			Label label = new Label(calcExampleGroup, SWT.NONE );
			label.setSize(58, 17);
			label.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			label.setText("W/m².°C");
			label.setFont(normalFont);

			Label lblNewLabel_13 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_13.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblNewLabel_13.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			// This heading states the formula shown to the user, ΔR = A·Rsh + B. abLbl and drLbl
			// below hold its A, B and ΔR values.
			lblNewLabel_13.setText("Consideração de eventuais dispositivos de oclusão noturna (ΔR = A.Rsh + B)");
			lblNewLabel_13.setFont(boldFont);

			Label lblNewLabel_14 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_14.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_14.setSize(116, 17);
			lblNewLabel_14.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_14.setText("Tipo de protecção");
			lblNewLabel_14.setFont(normalFont);

			protectionCombo = new Combo(calcExampleGroup, SWT.READ_ONLY);
			protectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			protectionCombo.setSize(33, 25);
			protectionCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					protectionComboChanged();
				}
			});
			protectionCombo.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			protectionCombo.setFont(normalFont);

			Label lblRsh = new Label(calcExampleGroup, SWT.RIGHT);
			lblRsh.setSize(40, 17);
			lblRsh.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblRsh.setText("Rsh =");
			lblRsh.setFont(normalFont);

			rshProtEdit = new Text(calcExampleGroup, SWT.BORDER);
			rshProtEdit.setSize(54, 23);
			rshProtEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					rshProtEdited();
				}
			});
			rshProtEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			rshProtEdit.setFont(normalFont);

			Label lblNewLabel_22 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_22.setSize(58, 17);
			lblNewLabel_22.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_22.setText("m².°C/W");
			lblNewLabel_22.setFont(normalFont);

			lblP1 = new Label(calcExampleGroup, SWT.NONE);
			lblP1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblP1.setSize(155, 17);
			lblP1.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP1.setText("Tipo de oclusão noturna");
			lblP1.setFont(normalFont);

			nOccCombo = new Combo(calcExampleGroup, SWT.READ_ONLY);
			nOccCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			nOccCombo.setSize(33, 25);
			nOccCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					nOccComboChanged();
				}
			});
			nOccCombo.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			nOccCombo.setFont(normalFont);

			// Spans the last 3 columns, so the night-occlusion row fills all 5 columns after the
			// label and combo.
			abLbl = new Label(calcExampleGroup, SWT.NONE);
			abLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			abLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			abLbl.setText("A = 0.00 ;  B = 0.00");
			abLbl.setFont(normalFont);

			// Right-aligned 7-column sub-grid that keeps the ΔR and Uwdn results on one line.
			Composite composite_15 = new Composite(calcExampleGroup, SWT.NONE);
			composite_15.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
			GridLayout gl_composite_15 = new GridLayout(7, false);
			gl_composite_15.marginHeight = 0;
			gl_composite_15.marginWidth = 0;
			composite_15.setLayout(gl_composite_15);

			lblP2 = new Label(composite_15, SWT.NONE);
			lblP2.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP2.setText("Resultado considerando a protecção noturna :  ");
			lblP2.setFont(normalFont);

			lblP3 = new Label(composite_15, SWT.NONE);
			lblP3.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP3.setAlignment(SWT.RIGHT);
			lblP3.setText("ΔR = ");
			lblP3.setFont(normalFont);

			drLbl = new Label(composite_15, SWT.NONE);
			drLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_drLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_drLbl.widthHint = 40;
			drLbl.setLayoutData(gd_drLbl);
			drLbl.setText("0.00");
			drLbl.setFont(normalFont);

			lblP4 = new Label(composite_15, SWT.NONE);
			lblP4.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP4.setText("m².°C/W");
			lblP4.setFont(normalFont);

			lblP5 = new Label(composite_15, SWT.NONE);
			lblP5.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP5.setAlignment(SWT.RIGHT);
			GridData gd_lblP5 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			gd_lblP5.widthHint = 60;
			lblP5.setLayoutData(gd_lblP5);
			lblP5.setText("Uwdn = ");
			lblP5.setFont(normalFont);

			uwdnLbl = new Label(composite_15, SWT.NONE);
			uwdnLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_uwdnLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_uwdnLbl.widthHint = 40;
			uwdnLbl.setLayoutData(gd_uwdnLbl);
			uwdnLbl.setText("0.00");
			uwdnLbl.setFont(boldFont);

			lblP6 = new Label(composite_15, SWT.NONE);
			lblP6.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP6.setText("W/m².°C");
			lblP6.setFont(normalFont);

			// The combo index is counted separately from the enum ordinal because SET_DR is never
			// listed. Every entry after SET_DR sits one index lower than its ordinal. Mapping a
			// selection back to the enum must apply the same skip.
			int cnt=0, sel=-1;
			for ( ShutterTypeISO10077En st : ShutterTypeISO10077En.values() ){
				// SET_DR never appears in the list. If m_isoShutter is SET_DR, sel stays -1 and
				// the combo is left with no selection.
				if ( st == ShutterTypeISO10077En.SET_DR ) continue;
				protectionCombo.add(st.toName());
				if ( m_isoShutter == st ){ 
					sel = cnt; 
				}
				cnt++;
			}
			if ( sel != -1 ) protectionCombo.select(sel);
			// Rsh can be typed in only for OTHER. For the other shutter types the field is
			// read-only.
			if ( m_isoShutter == ShutterTypeISO10077En.OTHER ){
				rshProtEdit.setEditable(true);
			}else{
				rshProtEdit.setEditable(false);
			}

			cnt=0; sel=-1;
			// Every occlusion value is listed here, so the combo index equals the enum ordinal.
			for ( NOcclusionISO10077En st : NOcclusionISO10077En.values() ){
				nOccCombo.add(st.toName());
				if ( m_isoNocc == st ){ 
					sel = cnt; 
				}
				cnt++;
			}
			if ( sel != -1 ) nOccCombo.select(sel);
			// With no shutter (WITHOUT), the protection inputs are switched off through
			// disableIsoProtectionData. The call passes true in that case and false otherwise.
			if ( m_isoShutter == ShutterTypeISO10077En.WITHOUT ){
				disableIsoProtectionData(true);
			}else{
				disableIsoProtectionData(false);
			}
			// Hidden by default. The example appears only after the user ticks
			// showISOCalcExampleCheck.
			calcExampleGroup.setVisible(false);
			// Runs after every widget and listener exists. The fill can therefore fire the modify
			// handlers above, and those handlers must tolerate being called during construction.
			fromIsoUpdateData();
		}else if( isIso == false && m_iso10077DataShown == true ){
			// remover layout atual!
			for (Control ctr : uValDataPanel.getChildren() ){
				ctr.dispose();
			}
			m_iso10077DataShown = false;
			// Six columns here. Row spans and the empty filler labels below depend on this count.
			uValDataPanel.setLayout(new GridLayout(6, false));
			uValDataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

			// Global result from the individual solutions
			fromIndividualCheck = new Button(uValDataPanel, SWT.CHECK);
			fromIndividualCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					fromIndividualChecked();
				}
			});
			fromIndividualCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			fromIndividualCheck.setText("Resultado da solução global a partir dos dados das soluções individuais");
			fromIndividualCheck.setFont(normalFont);

			// SetUwdn
			setURadio = new Button(uValDataPanel, SWT.CHECK);
			setURadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			setURadio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					setURadioChecked();
				}
			});
			setURadio.setText("Definir um único valor de Uwdn");
			setURadio.setFont(normalFont);
			setURadio.setVisible(true);

			// Commits on focus loss rather than on every keystroke, so partial numbers are never
			// read while typing.
			uEdit = new Text(uValDataPanel, SWT.BORDER);
			GridData gd_uEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_uEdit.widthHint = 40;
			uEdit.setLayoutData(gd_uEdit);
			uEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uwdnEdited();
				}
			});
			uEdit.setFont(normalFont);

			Label lblNewLabel_8 = new Label(uValDataPanel, SWT.NONE);
			lblNewLabel_8.setText("W/m².°C");
			lblNewLabel_8.setFont(normalFont);
			// Empty filler label that takes the sixth cell so the next control starts on a new
			// row. The other bare new Label calls play the same role.
			new Label(uValDataPanel, SWT.NONE);

			interpolationUwdnPanel = new Composite(uValDataPanel, SWT.NONE);
			interpolationUwdnPanel.setLayout(new GridLayout(3, false));
			interpolationUwdnPanel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));

			interpolationUwdnCheck = new Button(interpolationUwdnPanel, SWT.CHECK);
			interpolationUwdnCheck.setText("Resultados do Uwdn através de interpolação do valor da caixa de ar de 6mm a 16mm");
			interpolationUwdnCheck.setFont(normalFont);
			interpolationUwdnCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					interpolationUwdnChecked();
				}
			});

			// Unlike uEdit, this field reports every change through a modify listener.
			interpolationUwdnEdit = new Text(interpolationUwdnPanel, SWT.BORDER);
			interpolationUwdnEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			interpolationUwdnEdit.setFont(normalFont);
			interpolationUwdnEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					interpolationUwdnEdited();
				}
			});


			interpolationUwdnUnitLbl = new Label(interpolationUwdnPanel, SWT.NONE);
			interpolationUwdnUnitLbl.setText("mm");
			interpolationUwdnUnitLbl.setFont(normalFont);

			lblO1 = new Label(uValDataPanel, SWT.NONE);
			lblO1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
			lblO1.setText("Coeficientes de transmissão térmica para diversas situações");
			lblO1.setFont(normalFont);
			// Spans 3 rows on the left as the header for the opening-type column, so the next rows
			// start one column to the right.
			lblO11 = new Label(uValDataPanel, SWT.NONE);
			lblO11.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 3));
			lblO11.setText("Abertura");
			lblO11.setFont(normalFont);

			lblO2 = new Label(uValDataPanel, SWT.NONE);
			lblO2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblO2.setText("Oclusão noturna");
			lblO2.setFont(normalFont);
			lblO3 = new Label(uValDataPanel, SWT.NONE);
			lblO3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblO3.setText("Outros dispositivos");
			lblO3.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);
			// Spans 2 rows, so the "opaca", "elevada" and "baixa" labels on the next row fill the
			// cells beside it.
			lblO7 = new Label(uValDataPanel, SWT.NONE);
			lblO7.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
			lblO7.setText("Nenhum");
			lblO7.setFont(normalFont);
			lblO4 = new Label(uValDataPanel, SWT.NONE);
			lblO4.setText("Cortina int.");
			lblO4.setFont(normalFont);
			lblO5 = new Label(uValDataPanel, SWT.NONE);
			lblO5.setText("Permeabilidade");
			lblO5.setFont(normalFont);
			lblO6 = new Label(uValDataPanel, SWT.NONE);
			lblO6.setText("Permeabilidade");
			lblO6.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);
			lblO8 = new Label(uValDataPanel, SWT.NONE);
			lblO8.setText("opaca");
			lblO8.setFont(normalFont);
			lblO9 = new Label(uValDataPanel, SWT.NONE);
			lblO9.setText("elevada");
			lblO9.setFont(normalFont);
			lblO10 = new Label(uValDataPanel, SWT.NONE);
			lblO10.setText("baixa");
			lblO10.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);
			lblO12 = new Label(uValDataPanel, SWT.NONE);
			lblO12.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblO12.setText("Fixa");
			lblO12.setFont(normalFont);

			// The table has rows Fixa, Giratória and Correr and four columns under the occlusion
			// and device headers. The u-edit names follow a pattern where the first digit is the
			// column and the second is the row, so u21Edit is column 2 of the Fixa row. Every cell
			// reports through uLstEdited on focus loss.
			u11Edit = new Text(uValDataPanel, SWT.BORDER);
			u11Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u11Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u11Edit.widthHint = 65;
			u11Edit.setLayoutData(gd_u11Edit);
			u11Edit.setFont(normalFont);

			u21Edit = new Text(uValDataPanel, SWT.BORDER);
			u21Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u21Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u21Edit.widthHint = 65;
			u21Edit.setLayoutData(gd_u21Edit);
			u21Edit.setFont(normalFont);

			u31Edit = new Text(uValDataPanel, SWT.BORDER);
			u31Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u31Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u31Edit.widthHint = 65;
			u31Edit.setLayoutData(gd_u31Edit);
			u31Edit.setFont(normalFont);

			u41Edit = new Text(uValDataPanel, SWT.BORDER);
			u41Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u41Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u41Edit.widthHint = 65;
			u41Edit.setLayoutData(gd_u41Edit);
			u41Edit.setFont(normalFont);
			lblO15 = new Label(uValDataPanel, SWT.NONE);
			lblO15.setText("W/m².°C");
			lblO15.setFont(normalFont);

			lblO13 = new Label(uValDataPanel, SWT.NONE);
			lblO13.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblO13.setAlignment(SWT.RIGHT);
			lblO13.setText("Giratória");
			lblO13.setFont(normalFont);

			u12Edit = new Text(uValDataPanel, SWT.BORDER);
			u12Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u12Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u12Edit.widthHint = 65;
			u12Edit.setLayoutData(gd_u12Edit);
			u12Edit.setFont(normalFont);

			u22Edit = new Text(uValDataPanel, SWT.BORDER);
			u22Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u22Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u22Edit.widthHint = 65;
			u22Edit.setLayoutData(gd_u22Edit);
			u22Edit.setFont(normalFont);

			u32Edit = new Text(uValDataPanel, SWT.BORDER);
			u32Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u32Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u32Edit.widthHint = 65;
			u32Edit.setLayoutData(gd_u32Edit);
			u32Edit.setFont(normalFont);

			u42Edit = new Text(uValDataPanel, SWT.BORDER);
			u42Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u42Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u42Edit.widthHint = 65;
			u42Edit.setLayoutData(gd_u42Edit);
			u42Edit.setFont(normalFont);
			lblO16 = new Label(uValDataPanel, SWT.NONE);
			lblO16.setText("W/m².°C");
			// The font is set twice. The second call, to normalFont, is the one that remains.
			lblO16.setFont(SWTResourceManager.getFont("Lucida Grande", 11, SWT.NORMAL));
			lblO16.setFont(normalFont);
			lblO14 = new Label(uValDataPanel, SWT.NONE);
			lblO14.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblO14.setText("Correr");
			lblO14.setFont(normalFont);

			u13Edit = new Text(uValDataPanel, SWT.BORDER);
			u13Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u13Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u13Edit.widthHint = 65;
			u13Edit.setLayoutData(gd_u13Edit);
			u13Edit.setFont(normalFont);

			u23Edit = new Text(uValDataPanel, SWT.BORDER);
			u23Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u23Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u23Edit.widthHint = 65;
			u23Edit.setLayoutData(gd_u23Edit);
			u23Edit.setFont(normalFont);

			u33Edit = new Text(uValDataPanel, SWT.BORDER);
			u33Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u33Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u33Edit.widthHint = 65;
			u33Edit.setLayoutData(gd_u33Edit);
			u33Edit.setFont(normalFont);

			u43Edit = new Text(uValDataPanel, SWT.BORDER);
			u43Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u43Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u43Edit.widthHint = 65;
			u43Edit.setLayoutData(gd_u43Edit);
			u43Edit.setFont(normalFont);
			lblO17 = new Label(uValDataPanel, SWT.NONE);
			lblO17.setText("W/m².°C");
			lblO17.setFont(normalFont);
			// The parent here is composite_12, not uValDataPanel, so this label is outside the
			// panel that was just rebuilt.
			new Label(composite_12, SWT.NONE);
			// Loads the stored U values into the new fields once all of them exist. Those fields
			// use focus listeners only, so this fill fires no handlers.
			updateSolutionUEdits();
		}
		// Runs in every call, including when no rebuild took place.
		try{
			uValDataPanel.pack();
		}catch(Exception e){
			// Any failure while packing is reported through the core worker's crash reporter
			// instead of escaping from the dialog.
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
}
