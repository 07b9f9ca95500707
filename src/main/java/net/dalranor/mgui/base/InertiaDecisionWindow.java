/*
 * Shows a modal SWT dialog in which the user sets the interior thermal inertia class of an
 * Inertia, either by picking a value in a read-only combo or by ticking weak and strong
 * construction checkboxes from a table. open stores the Inertia and builds the widgets. setUp then
 * loads the Inertia into an InertiaDecisionModel and binds the widgets to its bean properties
 * through a DataBindingContext, so checkbox states, radio choice and enabled states follow the
 * model. Two change listeners on the model keep the result label in step with definedInertia and
 * re-read the combo when direct choice is switched on. Only the accept button calls toInertia
 * before closing; cancel just closes.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.models.DefaultRealm;
import net.dalranor.mgui.base.models.InertiaDecisionModel;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.den.InertiaEn;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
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

/**
 * Every widget is kept in a field because bindData, which runs after createContents, binds them by
 * reference; the macOS flag must be set before createContents because it decides which
 * continuation labels exist.
 */
class InertiaDecisionWindow extends Dialog {
	
	/**
	 * Set in open and loaded into the model by fromInertia in setUp; the widgets never touch it
	 * directly.
	 */
	private Inertia m_inertia = null;
	/**
	 * True when CoreWorker.OS is "macos"; on that platform long checkbox texts carry an embedded
	 * newline, elsewhere the second line is a separate indented label, and on macOS those label
	 * fields stay null.
	 */
	private boolean m_isOSX = false;

	private Object result;
	private Shell shell;
	private Label lblRegrasDeSimplificao;
	private Label lblNewLabel;
	private Button btnRadioButton;
	private Button btnRadioButton_1;
	private Label lblClasseDeInrcia;
	private Label lblRequisito;
	private Label label;
	private Label lblFraca;
	private Composite composite;
	
	/**
	 * Backing bean for every binding and listener; created anew in each setUp call and holds the
	 * dialog's working state until accept or cancel.
	 */
	private InertiaDecisionModel m_model = null;
	/**
	 * Holds all bindings made in bindData; created in setUp on a DefaultRealm.
	 */
	private DataBindingContext ctx;
	
	private Button btnCheckButton;
	private Button btnCheckButton_1;
	private Button btnCheckButton_8;
	private Button btnCheckButton_2;
	private Label lblForte;
	private Button btnCheckButton_3;
	private Button btnCheckButton_4;
	private Button btnCheckButton_5;
	private Button btnCheckButton_6;
	private Button btnCheckButton_7;
	private Label lblNewLabel_2;
	private Combo combo;
	private Label lblNewLabel_3;
	private Label lblNewLabel_4;
	private Label lblNewLabel_5;
	private Label lblNewLabel_6;
	

	/**
	 * Create the dialog.
	 */
	InertiaDecisionWindow(Shell parent) {
		super(parent);
		setText("Dentherm");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open(Inertia inertia) {
		
		m_inertia = inertia;
		
		// Must be set before createContents, which picks the checkbox text layout from this flag.
		if(CoreWorker.OS.equals("macos")) m_isOSX = true;
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// Runs after the shell is built and open, so all widget fields used by the bindings are
		// already non-null.
		setUp();
		
		// Standard SWT modal loop: it returns only once the shell is disposed, which happens on
		// cancel, on accept or through the window's close control.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) 
					display.sleep();
			} catch (java.lang.NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Application-modal, so other windows of the program get no input while the loop in open
		// runs.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		Font fontItalic = Globals.coreWorker.italicFont;
		
		shell.setFont(font);
		
		GUIAux.packWindow(shell);
		
		// Two columns: the left holds the class names Fraca and Forte, the right their checkbox
		// groups; title, separators and bottom rows span both.
		shell.setLayout(new GridLayout(2, false));
		
		lblRegrasDeSimplificao = new Label(shell, SWT.NONE);
		lblRegrasDeSimplificao.setFont(fontBold);
		lblRegrasDeSimplificao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblRegrasDeSimplificao.setText("Regras de simplificação aplicáveis à quantificação da inércia térmica interior");
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setFont(fontItalic);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel.setText("(De acordo com a tabela 03 do Despacho n.º 15793-E/2013 )");
		
		// Both radio buttons share this parent, so SWT makes them mutually exclusive; its two
		// columns put the combo beside the first radio.
		Composite composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new GridLayout(2, false));
		
		btnRadioButton = new Button(composite_2, SWT.RADIO);
		btnRadioButton.setFont(font);
		btnRadioButton.setSize(197, 16);
		btnRadioButton.setText("Especificar directamente a inércia");
		
		// Read-only, so its text can only be one of the names added in setUp, which is what
		// inertiaComboChanged looks up with fromName.
		combo = new Combo(composite_2, SWT.READ_ONLY);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				inertiaComboChanged();
			}
		});
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 150;
		combo.setLayoutData(gd_combo);
		combo.setFont(font);
		
		btnRadioButton_1 = new Button(composite_2, SWT.RADIO);
		btnRadioButton_1.setSize(185, 16);
		btnRadioButton_1.setText("Determinar com base na tabela");
		btnRadioButton_1.setFont(font);
		
		// Empty filler for the second cell after the second radio, which has no control beside it.
		new Label(composite_2, SWT.NONE);
		
		label = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		lblClasseDeInrcia = new Label(shell, SWT.NONE);
		lblClasseDeInrcia.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblClasseDeInrcia.setAlignment(SWT.CENTER);
		lblClasseDeInrcia.setText("Classe de inércia Térmica");
		lblClasseDeInrcia.setFont(font);
		
		lblRequisito = new Label(shell, SWT.NONE);
		lblRequisito.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false, 1, 1));
		lblRequisito.setAlignment(SWT.CENTER);
		lblRequisito.setText("Requisito");
		lblRequisito.setFont(font);
		
		lblFraca = new Label(shell, SWT.NONE);
		lblFraca.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblFraca.setText("Fraca");
		lblFraca.setFont(fontBold);
		
		// Single-column stack of the weak-inertia checkboxes, bound in bindData to weakRoof,
		// weakFloor and weakWall.
		composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		btnCheckButton = new Button(composite, SWT.CHECK);
		btnCheckButton.setBounds(0, 0, 93, 16);
		btnCheckButton.setText("Teto falso em todas as divisões ou pavimento de madeira ou esteira leve (cobertura)");
		btnCheckButton.setFont(font);
		
		btnCheckButton_1 = new Button(composite, SWT.CHECK);
		btnCheckButton_1.setBounds(0, 0, 93, 16);
		btnCheckButton_1.setText("Revestimento de piso do tipo flutuante ou pavimento de madeira.");
		btnCheckButton_1.setFont(font);
		
		btnCheckButton_2 = new Button(composite, SWT.CHECK);
		btnCheckButton_2.setBounds(0, 0, 93, 16);
		btnCheckButton_2.setText("Paredes de compartimentação interior em tabique ou gesso cartonado ou sem paredes");
		btnCheckButton_2.setFont(font);
		
		// On macOS the long text wraps with an embedded newline; elsewhere the rest goes into a
		// label indented 15 pixels under the checkbox, and bindData binds those labels only when
		// they were created.
		if(m_isOSX) 
			btnCheckButton_2.setText("Paredes de compartimentação interior em tabique ou gesso cartonado ou sem paredes\nde compartimentação.");
			
		if(!m_isOSX) {
			lblNewLabel_3 = new Label(composite, SWT.NONE);
			GridData gd_lblNewLabel_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_3.horizontalIndent = 15;
			lblNewLabel_3.setLayoutData(gd_lblNewLabel_3);
			lblNewLabel_3.setText("de compartimentação.");
			lblNewLabel_3.setFont(font);
		}
		
		Label label_1 = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
		
		lblForte = new Label(shell, SWT.NONE);
		lblForte.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblForte.setText("Forte");
		lblForte.setFont(fontBold);
		
		// Single-column stack of the strong-inertia checkboxes, bound in bindData to the six
		// strong model properties.
		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		
		btnCheckButton_8 = new Button(composite_1, SWT.CHECK);
		btnCheckButton_8.setText("Pavimento e teto de betão armado ou pré-esforçado.");
		btnCheckButton_8.setFont(font);
		
		btnCheckButton_3 = new Button(composite_1, SWT.CHECK);
		btnCheckButton_3.setBounds(0, 0, 93, 16);
		btnCheckButton_3.setText("Revestimento de teto em estuque ou reboco.");
		btnCheckButton_3.setFont(font);
		
		btnCheckButton_4 = new Button(composite_1, SWT.CHECK);
		btnCheckButton_4.setBounds(0, 0, 93, 16);
		btnCheckButton_4.setText("Revestimento de piso cerâmico, pedra, parquet, alcatifa tipo industrial sem pelo, com ");
		btnCheckButton_4.setFont(font);
		
		// Same platform split as for the weak wall checkbox, repeated for this and the next two
		// long texts.
		if(m_isOSX) 
			btnCheckButton_4.setText("Revestimento de piso cerâmico, pedra, parquet, alcatifa tipo industrial sem pelo, com\nexclusão de soluções de pavimentos flutuantes.");
		
		if(!m_isOSX) {
			lblNewLabel_4 = new Label(composite_1, SWT.NONE);
			GridData gd_lblNewLabel_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_4.horizontalIndent = 15;
			lblNewLabel_4.setLayoutData(gd_lblNewLabel_4);
			lblNewLabel_4.setText("exclusão de soluções de pavimentos flutuantes.");
			lblNewLabel_4.setFont(font);
		}
		
		btnCheckButton_5 = new Button(composite_1, SWT.CHECK);
		btnCheckButton_5.setBounds(0, 0, 93, 16);
		btnCheckButton_5.setText("Paredes interiores de compartimentação em alvenaria com revestimentos de estuque ");
		btnCheckButton_5.setFont(font);
		
		if(m_isOSX) 
			btnCheckButton_5.setText("Paredes interiores de compartimentação em alvenaria com revestimentos de estuque\nou reboco.");		
		
		if(!m_isOSX) {
			lblNewLabel_6 = new Label(composite_1, SWT.NONE);
			GridData gd_lblNewLabel_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_6.horizontalIndent = 15;
			lblNewLabel_6.setLayoutData(gd_lblNewLabel_6);
			lblNewLabel_6.setText("ou reboco.");
			lblNewLabel_6.setFont(font);
		}
		
		btnCheckButton_6 = new Button(composite_1, SWT.CHECK);
		btnCheckButton_6.setBounds(0, 0, 93, 16);
		btnCheckButton_6.setText("Paredes exteriores de alvenaria com revestimentos interiores de estuque ou reboco.");
		btnCheckButton_6.setFont(font);
		
		btnCheckButton_7 = new Button(composite_1, SWT.CHECK);
		btnCheckButton_7.setBounds(0, 0, 93, 16);
		btnCheckButton_7.setText("Paredes da envolvente interior (caixas de escadas, garagem, ...) em alvenaria com");
		btnCheckButton_7.setFont(font);
		
		if(m_isOSX) 
			btnCheckButton_7.setText("Paredes da envolvente interior (caixas de escadas, garagem, ...) em alvenaria com\nrevestimentos interiores de estuque ou reboco.");
		
		if(!m_isOSX) {
			lblNewLabel_5 = new Label(composite_1, SWT.NONE);
			GridData gd_lblNewLabel_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_5.horizontalIndent = 15;
			lblNewLabel_5.setLayoutData(gd_lblNewLabel_5);
			lblNewLabel_5.setText("revestimentos interiores de estuque ou reboco.");
			lblNewLabel_5.setFont(font);
		}
		
		Label label_2 = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		// Full-width row for the result; lblNewLabel_2 is its value cell and is rewritten by
		// updateInertiaResult.
		Composite composite_4 = new Composite(shell, SWT.NONE);
		composite_4.setLayout(new GridLayout(2, false));
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label lblNewLabel_1 = new Label(composite_4, SWT.NONE);
		lblNewLabel_1.setText("Classe de inércia determinada: ");
		lblNewLabel_1.setFont(font);
		
		lblNewLabel_2 = new Label(composite_4, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_2.setText("...");
		// Filler created on the shell, not on composite_4, so it takes the shell's left column and
		// the button row below lands in the right column.
		new Label(shell, SWT.NONE);
		lblNewLabel_2.setFont(fontBold);
		
		// Zero margins keep the two buttons flush with the right edge of the dialog grid.
		Composite composite_3 = new Composite(shell, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite_3 = new GridLayout(2, false);
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);
		
		// Cancel button; leads to cancelBtnClicked.
		Button btnNewButton = new Button(composite_3, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				cancelBtnClicked();
			}
		});
		GridData gd_btnNewButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnNewButton.widthHint = 100;
		btnNewButton.setLayoutData(gd_btnNewButton);
		btnNewButton.setBounds(0, 0, 75, 25);
		btnNewButton.setText("Cancelar");
		btnNewButton.setFont(font);
		
		// Accept button; leads to acceptBtnClicked, which writes the model back.
		Button btnNewButton_1 = new Button(composite_3, SWT.NONE);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				acceptBtnClicked();
			}
		});
		GridData gd_btnNewButton_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnNewButton_1.widthHint = 100;
		btnNewButton_1.setLayoutData(gd_btnNewButton_1);
		btnNewButton_1.setText("Aceitar");
		btnNewButton_1.setFont(font);
		
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Order matters here. The model is filled from the Inertia before the bindings are made, so
	 * the widgets start with the model's values. The result label is set after the combo is
	 * filled, which gives the model a defined inertia when it had none.
	 */
	private void setUp() {
		// A fresh realm and context per call; every binding made by bindData belongs to this ctx.
		Realm realm = new DefaultRealm();
		
		ctx = new DataBindingContext(realm);
		
		m_model = new InertiaDecisionModel();
		m_model.fromInertia(m_inertia);

		bindData();
		
		// Cleared first so a second setUp call does not list each name twice.
		combo.removeAll();
		
		int index = -1;
		int current = 0;
		
		// Items follow InertiaEn.values() order, so a combo index equals the constant's ordinal,
		// and index records where the model's current value sits; if definedInertia is the second
		// constant, index ends as 1.
		for(InertiaEn value : InertiaEn.values()) {
			combo.add(value.toName());
			
			if(value == m_model.getDefinedInertia()) index = current;
			
			current++;
		}
		
		// When the model's value matches no constant, for instance when it is null, the first
		// constant is shown and also stored, so the model and the result label have a value.
		if(index != -1) {
			combo.select(index);
		} else {
			combo.select(0);
			m_model.setDefinedInertia(InertiaEn.values()[0]);
		}	
		
		updateInertiaResult();
	}
	
	@SuppressWarnings("unchecked")
	private void bindData() {
		// Each bindValue(target, model) uses the default strategies: updates flow both ways, and
		// the model's value is copied into the widget when the binding is made.
		IObservableValue m = BeanProperties.value(InertiaDecisionModel.class, "inertiaUserDefined").observe(m_model);
		IObservableValue t = WidgetProperties.buttonSelection().observe(btnRadioButton);
		
		// The first radio's selection and, just below, the combo's enabled state both follow
		// inertiaUserDefined, so the combo can be edited only in direct mode.
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "inertiaUserDefined").observe(m_model);
		t = WidgetProperties.enabled().observe(combo);

		ctx.bindValue(t, m);
		
		// This inertiaByTable observable is reused as the model side of every enabled binding that
		// follows, so the table headers, checkboxes and continuation labels are active only in
		// table mode.
		m = BeanProperties.value(InertiaDecisionModel.class, "inertiaByTable").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnRadioButton_1);
		
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(lblClasseDeInrcia);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(lblRequisito);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(lblFraca);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(lblForte);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_1);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_2);
		ctx.bindValue(t, m);
		
		// These labels are created only off macOS; on macOS their fields are null and must not be
		// observed.
		if(!m_isOSX) {
			t = WidgetProperties.enabled().observe(lblNewLabel_3);
			ctx.bindValue(t, m);
			
			t = WidgetProperties.enabled().observe(lblNewLabel_4);
			ctx.bindValue(t, m);
			
			t = WidgetProperties.enabled().observe(lblNewLabel_6);
			ctx.bindValue(t, m);
			
			t = WidgetProperties.enabled().observe(lblNewLabel_5);
			ctx.bindValue(t, m);
		}
		
		t = WidgetProperties.enabled().observe(btnCheckButton_8);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_3);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_4);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_5);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_6);
		ctx.bindValue(t, m);
		
		t = WidgetProperties.enabled().observe(btnCheckButton_7);
		ctx.bindValue(t, m);
		
		// From here each checkbox's selection is bound two-way to one model property;
		// btnCheckButton_8 is the first strong checkbox and maps to strongFloorRoof.
		m = BeanProperties.value(InertiaDecisionModel.class, "weakRoof").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "weakFloor").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_1);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "weakWall").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_2);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "strongFloorRoof").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_8);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "strongRoofSurface").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_3);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "strongFloorSurface").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_4);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "strongInteriorWall").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_5);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "strongExternalWall").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_6);
		
		ctx.bindValue(t, m);
		
		m = BeanProperties.value(InertiaDecisionModel.class, "strongInternalWall").observe(m_model);
		t = WidgetProperties.buttonSelection().observe(btnCheckButton_7);
		
		ctx.bindValue(t, m);
		
		// Refreshes the result label whenever the definedInertia observable reports a change,
		// whether the combo or anything else set it.
		IChangeListener inertiaValueListener = new IChangeListener() {
			@Override
			public void handleChange(ChangeEvent event) {
				updateInertiaResult();
			}
		};
		
		// Listener-only observables: they are not bound through ctx and serve only to report
		// changes.
		m = BeanProperties.value(InertiaDecisionModel.class, "definedInertia").observe(m_model);
		m.addChangeListener(inertiaValueListener);
		
		// When direct choice is switched on, the combo is re-read so definedInertia becomes the
		// name shown there instead of whatever it held before.
		IChangeListener inertiaTypeListener = new IChangeListener() {
			@Override
			public void handleChange(ChangeEvent event) {
				if(m_model.getInertiaUserDefined()) inertiaComboChanged();
			}
		};
		
		m = BeanProperties.value(InertiaDecisionModel.class, "inertiaUserDefined").observe(m_model);
		m.addChangeListener(inertiaTypeListener);
	}
	
	protected void updateInertiaResult() {
		// Needs a non-null definedInertia; setUp ensures one before its own call, and
		// inertiaComboChanged never stores null.
		lblNewLabel_2.setText(m_model.getDefinedInertia().toName());
	}
	
	protected void inertiaComboChanged() {
		// Maps the combo's displayed name back to a constant; when fromName gives null the model
		// is left unchanged.
		InertiaEn value = InertiaEn.fromName(combo.getText());
		
		if(value != null) m_model.setDefinedInertia(value);
	}
	
	protected void cancelBtnClicked() {
		// Closes without calling toInertia, so the choices made in the dialog stay only in
		// m_model.
		shell.close();
	}
	
	protected void acceptBtnClicked() {	
		// Passes the model's choices on through toInertia before the shell is closed and disposed,
		// which ends the loop in open.
		m_model.toInertia();
		shell.close();
	}
}
