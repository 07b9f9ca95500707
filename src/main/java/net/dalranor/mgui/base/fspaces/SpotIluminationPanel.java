/*
 * An SWT panel that shows and edits the dedicated, spot and exterior lighting values of the
 * current unit, plus a read-only description of the exterior lighting system. setUp copies the
 * numbers and usage-profile names from the current Unit's UnitRecsData into the widgets. Every
 * value widget calls dataChanged when it loses focus. dataChanged parses and checks all of them,
 * writes changed values back, calls setProjectChanged and records the outcome in the public error
 * flag. The description is bound to the UnitSpacesModel given to setModelAndBind and is edited in
 * a TextDefinitionWindow opened from an icon, so setModelAndBind must run before that icon is
 * used.
 */
package net.dalranor.mgui.base.fspaces;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mgui.base.models.DefaultRealm;
import net.dalranor.mgui.base.models.UnitSpacesModel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.utils.DMath;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.FlowLayout;

public class SpotIluminationPanel extends Composite
{
	/**
	 * Create the composite.
	 * @param parent
	 */
	public SpotIluminationPanel(Composite parent)
	{
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		
		Font font = Globals.coreWorker.normalFont;
		setFont(font);
		
		Group grpIluminaoDosEspaos = new Group(this, SWT.NONE);
		// Seven columns hold one row per quantity: a label, a value field, a "W" unit label, and
		// then either the reduction and profile controls or a caption spanning three columns
		// followed by a profile combo, which adds up to seven cells in each row.
		grpIluminaoDosEspaos.setLayout(new GridLayout(7, false));
		grpIluminaoDosEspaos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpIluminaoDosEspaos.setText("Iluminação dedicada, pontual ou exterior");
		grpIluminaoDosEspaos.setFont(font);
		
		// Descrição do sistema de iluminação exterior // 
		
		Composite composite = new Composite(grpIluminaoDosEspaos, SWT.NONE);
		composite.setLayout(new FlowLayout(1, 5, 5));
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("Descrição do sistema de iluminação exterior");
		lblNewLabel.setFont(font);
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		// The label shows only an image, and pressing the mouse on it opens the description
		// editor.
		lblNewLabel_1.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent arg0)
			{
				editDescriptionClicked();
			}
		});
		lblNewLabel_1.setImage(SWTResourceManager.getImage(SpotIluminationPanel.class, "/64_16.png"));
		
		externalIluminationDescription = new Text(grpIluminaoDosEspaos, SWT.BORDER | SWT.MULTI);
		// The description cannot be typed into; it changes only through the editor window and the
		// model binding.
		externalIluminationDescription.setEditable(false);
		GridData gd_externalIluminationDescription = new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1);
		gd_externalIluminationDescription.heightHint = 40;
		gd_externalIluminationDescription.minimumHeight = 40;
		externalIluminationDescription.setLayoutData(gd_externalIluminationDescription);
		externalIluminationDescription.setToolTipText("Descrição do sistema de iluminação exterior.\r\nDeverá descrever de forma detalhada o sistema de iluminação exterior instalado no edifício,\nidentificando o(s) tipo(s) de lâmpadas instaladas, tipo de luminária, sistema de controle\ne informação adicional necessário à caracterização do sistema em causa,\ncomo por exemplo: perfil de utilização.");
		externalIluminationDescription.setFont(font);
		
		Label lblIluminaoDedicadaOu = new Label(grpIluminaoDosEspaos, SWT.NONE);
		lblIluminaoDedicadaOu.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIluminaoDedicadaOu.setText("Iluminação dedicada ou de utilização pontual em espaços úteis");
		lblIluminaoDedicadaOu.setFont(font);
		
		dedIlumTZEdit = new Text(grpIluminaoDosEspaos, SWT.BORDER);
		// Each value widget commits through dataChanged on focus loss, and that method re-reads
		// every field at once, so a warning can concern a field other than the one just left.
		dedIlumTZEdit.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		dedIlumTZEdit.setFont(font);
		GridData gd_dedIlumTZEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dedIlumTZEdit.widthHint = 50;
		dedIlumTZEdit.setLayoutData(gd_dedIlumTZEdit);
		
		Label label = new Label(grpIluminaoDosEspaos, SWT.NONE);
		label.setText("W");
		label.setFont(font);
		
		Label lblRedCarga = new Label(grpIluminaoDosEspaos, SWT.NONE);
		lblRedCarga.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRedCarga.setText("     Red. Carga");
		lblRedCarga.setFont(font);
		
		dedIlumTZRCEdit = new Text(grpIluminaoDosEspaos, SWT.BORDER);
		dedIlumTZRCEdit.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		dedIlumTZRCEdit.setFont(font);
		GridData gd_dedIlumTZRCEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dedIlumTZRCEdit.widthHint = 50;
		dedIlumTZRCEdit.setLayoutData(gd_dedIlumTZRCEdit);
		
		Label lblPerfil = new Label(grpIluminaoDosEspaos, SWT.NONE);
		lblPerfil.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPerfil.setText("   Perfil");
		lblPerfil.setFont(font);
		
		// This combo is read-only, so the thermal-zone entry can only name a usage profile. The
		// other two combos accept either a profile or a typed number of hours.
		dedIlumTZPCombo = new Combo(grpIluminaoDosEspaos, SWT.READ_ONLY);
		dedIlumTZPCombo.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		dedIlumTZPCombo.setFont(font);
		dedIlumTZPCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblIluminaoDedicadaOu_1 = new Label(grpIluminaoDosEspaos, SWT.NONE);
		lblIluminaoDedicadaOu_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIluminaoDedicadaOu_1.setText("Iluminação dedicada ou de utilização pontual em espaços não úteis");
		lblIluminaoDedicadaOu_1.setFont(font);
		
		dedIlumCZEdit = new Text(grpIluminaoDosEspaos, SWT.BORDER);
		dedIlumCZEdit.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		dedIlumCZEdit.setFont(font);
		GridData gd_dedIlumCZEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dedIlumCZEdit.widthHint = 50;
		dedIlumCZEdit.setLayoutData(gd_dedIlumCZEdit);
			
		Label label_4 = new Label(grpIluminaoDosEspaos, SWT.NONE);
		label_4.setText("W");
		label_4.setFont(font);
		
		Label label_5 = new Label(grpIluminaoDosEspaos, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		label_5.setText("Perfil ou nº horas");
		label_5.setFont(font);
		
		// This combo is editable: its text is matched against profile names first, and otherwise
		// it is parsed as a number of hours.
		dedIlumCZPCombo = new Combo(grpIluminaoDosEspaos, SWT.NONE);
		dedIlumCZPCombo.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		dedIlumCZPCombo.setFont(font);
		dedIlumCZPCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label label_6 = new Label(grpIluminaoDosEspaos, SWT.NONE);
		label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_6.setText("Iluminação exterior");
		label_6.setFont(font);
		
		extIlumEdit = new Text(grpIluminaoDosEspaos, SWT.BORDER);
		extIlumEdit.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		extIlumEdit.setFont(font);
		GridData gd_extIlumEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_extIlumEdit.widthHint = 50;
		extIlumEdit.setLayoutData(gd_extIlumEdit);
		
		Label label_7 = new Label(grpIluminaoDosEspaos, SWT.NONE);
		label_7.setText("W");
		label_7.setFont(font);
		
		Label label_8 = new Label(grpIluminaoDosEspaos, SWT.NONE);
		label_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		label_8.setText("Perfil ou nº horas");
		label_8.setFont(font);
		
		extIlumPCombo = new Combo(grpIluminaoDosEspaos, SWT.NONE);
		extIlumPCombo.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent arg0)
			{
				dataChanged();
			}
		});
		extIlumPCombo.setFont(font);
		extIlumPCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}

	/**
	 * An empty override leaves SWT's subclass check with nothing to reject.
	 */
	@Override
	protected void checkSubclass()
	{
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public void setModelAndBind(UnitSpacesModel m_model)
	{
		this.m_model = m_model;
		
		bindData();
	}

	//////////////////////////////////////////////////////////////////////////////
	
	public void bindData()
	{
		Realm realm = new DefaultRealm();
		DataBindingContext ctx = new DataBindingContext(realm);
				
		IObservableValue target = WidgetProperties.text(SWT.Modify).observe(externalIluminationDescription);
		IObservableValue model = BeanProperties.value(UnitSpacesModel.class, "externalIluminationDescription").observe(m_model);
		ctx.bindValue(target,model);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public void setUp()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		if(unit==null)
			return;
		
		UnitRecsData recsdata = unit.getRecsData();
		
		dedIlumTZEdit.setText(Double.toString(recsdata.mSpotTZLighting));
		dedIlumTZRCEdit.setText(Double.toString(recsdata.mSpotTZLightingHeatRed));
		dedIlumCZEdit.setText(Double.toString(recsdata.mSpotCZLighting));
		extIlumEdit.setText(Double.toString(recsdata.mExternalLighting));
		
		int ci = 0;
		
		int stzil_sel = -1;
		int sczil_sel = -1;
		int extil_sel = -1;
		
		// The combos are cleared before refilling so that repeated setUp calls do not stack
		// duplicate profile names.
		dedIlumTZPCombo.removeAll();
		dedIlumCZPCombo.removeAll();
		extIlumPCombo.removeAll();
		
		// Items are added in list order, so the counter ci equals each profile's index in all
		// three combos. A stored hours value of -1 marks the "profile chosen" case for the two
		// editable combos.
		for(UsageProfile profile : recsdata.mUsageProfiles)
		{
			dedIlumTZPCombo.add(profile.profileName);
			dedIlumCZPCombo.add(profile.profileName);
			extIlumPCombo.add(profile.profileName);
			
			if(recsdata.mSpotTZLightingProfileName.equals(profile.profileName))
				stzil_sel = ci;
			
			if(recsdata.mSpotCZLightingHours==-1 && recsdata.mSpotCZLightingProfileName.equals(profile.profileName))
				sczil_sel = ci;
			
			if(recsdata.mExternalLightingHours==-1 && recsdata.mExternalLightingProfileName.equals(profile.profileName))
				extil_sel = ci;
			
			ci++;
		}
		
		// If the stored thermal-zone profile name matches no profile, the first item is selected
		// instead; with an empty profile list SWT ignores the out-of-range index and nothing is
		// selected.
		if(stzil_sel != -1)
			dedIlumTZPCombo.select(stzil_sel);
		else
			dedIlumTZPCombo.select(0);
		
		// When no profile matched, the stored hours are shown as text. For example, 6 hours
		// displays as "6.0".
		if(sczil_sel != -1)
			dedIlumCZPCombo.select(sczil_sel);
		else
			dedIlumCZPCombo.setText(Double.toString(recsdata.mSpotCZLightingHours));
		
		if(extil_sel!=-1)
			extIlumPCombo.select(extil_sel);
		else
			extIlumPCombo.setText(Double.toString(recsdata.mExternalLightingHours));
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public void dataChanged()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		if(unit==null)
			return;
		
		UnitRecsData recsdata = unit.getRecsData();
		
		boolean error_found = false;
		boolean show_generic_error = false;
		
		// Iluminação Dedicada na Zona Térmica //
		
		try
		{
			String dedIlumTZEdit_txt = dedIlumTZEdit.getText().trim();
			
			// An empty field or a lone minus sign counts as zero, so clearing the field stores 0.0
			// instead of raising a parse error.
			if(dedIlumTZEdit_txt.isEmpty() || dedIlumTZEdit_txt.equals("-"))
				dedIlumTZEdit_txt = "0";
			
			double spotTZLighting = DMath.toDouble(dedIlumTZEdit_txt);
			
			if(spotTZLighting < 0)
			{
				String message = "O valor para a iluminação dedicada ou de utilização pontual na zona térmica não pode ser inferior a 0";
				GUIAux.showWarningMessage(getShell(),"Erro",message);
				error_found = true;
			}
			else if(recsdata.mSpotTZLighting != spotTZLighting)
			{
				recsdata.mSpotTZLighting = spotTZLighting;
				Globals.coreWorker.setProjectChanged();
			}
		}
		catch(NumberFormatException e)
		{
			show_generic_error = true;
			dedIlumTZEdit.setText(Double.toString(recsdata.mSpotTZLighting));
		}
		
		// Redução Carga Iluminação Dedicada na Zona Térmica // 
		
		try
		{
			String dedIlumTZRCEdit_txt = dedIlumTZRCEdit.getText().trim();
			
			if(dedIlumTZRCEdit_txt.isEmpty() || dedIlumTZRCEdit_txt.equals("-"))
				dedIlumTZRCEdit_txt = "0";
			
			double spotTZLightingHeatRed = DMath.toDouble(dedIlumTZRCEdit_txt);
			
			// The reduction must lie in the closed range 0 to 1. For example, 0.3 is stored and
			// 1.5 triggers a warning.
			if(spotTZLightingHeatRed<0 || spotTZLightingHeatRed>1)
			{
				String message = "O valor para a redução de carga da iluminação dedicada ou de utilização pontual na zona térmica deve de estar entre 0 e 1";
				GUIAux.showWarningMessage(getShell(),"Erro",message);
				error_found = true;
			}
			else if(recsdata.mSpotTZLightingHeatRed != spotTZLightingHeatRed)
			{
				recsdata.mSpotTZLightingHeatRed = spotTZLightingHeatRed;
				Globals.coreWorker.setProjectChanged();
			}
		}
		catch(NumberFormatException e)
		{
			show_generic_error = true;
			dedIlumTZRCEdit.setText(Double.toString(recsdata.mSpotTZLightingHeatRed));
		}
		
		// Iluminação Dedicada na Zona Complementar // 
		
		try
		{
			String spotCZLighting_txt = dedIlumCZEdit.getText().trim();
			
			if(spotCZLighting_txt.isEmpty() || spotCZLighting_txt.equals("-"))
				spotCZLighting_txt = "0";
			
			double spotCZLighting = DMath.toDouble(spotCZLighting_txt);
			
			if(spotCZLighting < 0)
			{
				String message = "O valor para a iluminação dedicada ou de utilização pontual na zona complementar não pode ser inferior a 0";
				GUIAux.showWarningMessage(getShell(),"Erro",message);
				error_found = true;
			}
			else if(recsdata.mSpotCZLighting != spotCZLighting)
			{
				recsdata.mSpotCZLighting = spotCZLighting;
				Globals.coreWorker.setProjectChanged();
			}
		}
		catch(NumberFormatException e)
		{
			show_generic_error = true;
			dedIlumCZEdit.setText(Double.toString(recsdata.mSpotCZLighting));
		}
		
		// Iluminação Exterior // 
		
		try
		{
			String extIlumEdit_txt = extIlumEdit.getText().trim();
			
			if(extIlumEdit_txt.isEmpty() || extIlumEdit_txt.equals("-"))
				extIlumEdit_txt = "0";
			
			double externalLighting = DMath.toDouble(extIlumEdit_txt);
			
			if(externalLighting < 0)
			{
				String message = "O valor para a iluminação exterior não pode ser inferior a 0";
				GUIAux.showWarningMessage(getShell(),"Erro",message);
				error_found = true;
			}
			else if(recsdata.mExternalLighting != externalLighting)
			{
				recsdata.mExternalLighting = externalLighting;
				Globals.coreWorker.setProjectChanged();
			}
		}
		catch(NumberFormatException e)
		{
			show_generic_error = true;
			extIlumEdit.setText(Double.toString(recsdata.mExternalLighting));
		}
		
		// Parse failures in any of the four fields produce a single shared warning instead of one
		// message per field.
		if(show_generic_error)
		{
			String message = "O valor inserido não é válido";
			GUIAux.showWarningMessage(getShell(),"Erro",message);
			error_found = true;
		}
		
		// Perfis de Iluminação Dedicada, Pontual ou Exterior //
		
		if(!dedIlumTZPCombo.getText().equals(recsdata.mSpotTZLightingProfileName))
		{
			recsdata.mSpotTZLightingProfileName = dedIlumTZPCombo.getText();
			Globals.coreWorker.setProjectChanged();
		}
		
		// These flags record whether a combo's text matched a profile, so that the matching combo
		// skips the hours-parsing branch below.
		boolean spotCZLightingProfile_bp = false;
		boolean externalLightingProfile_bp = false;
		
		String dedIlumCZPCombo_txt = dedIlumCZPCombo.getText().trim();
		String extIlumPCombo_txt = extIlumPCombo.getText().trim();
		
		// A combo's text that matches a profile name selects that profile, and hours become -1,
		// the marker setUp looks for. A change made here calls setProjectChanged.
		for(UsageProfile profile : recsdata.mUsageProfiles)
		{
			if(dedIlumCZPCombo_txt.equals(profile.profileName))
			{
				spotCZLightingProfile_bp = true;
				// The change test runs before the overwrite. For example, stored hours of 8
				// followed by choosing a listed profile resets the hours to -1 and marks the
				// project changed.
				if(recsdata.mSpotCZLightingHours != -1 || !dedIlumCZPCombo.getText().equals(recsdata.mSpotCZLightingProfileName))
					Globals.coreWorker.setProjectChanged();
				recsdata.mSpotCZLightingProfileName = dedIlumCZPCombo.getText();
				recsdata.mSpotCZLightingHours = -1;
			}
			
			if(extIlumPCombo_txt.equals(profile.profileName))
			{
				externalLightingProfile_bp = true;
				if(recsdata.mExternalLightingHours != -1 || !extIlumPCombo.getText().equals(recsdata.mExternalLightingProfileName))
					Globals.coreWorker.setProjectChanged();
				recsdata.mExternalLightingProfileName = extIlumPCombo.getText();
				recsdata.mExternalLightingHours = -1;
			}
		}
		
		// Text not matching a profile is read as a number of hours
		
		if(!spotCZLightingProfile_bp)
			try
			{
				String text = dedIlumCZPCombo.getText().trim();
				
				if(text.isEmpty() || text.equals("-"))
					text = "0";
				
				// For example, typed text "12" stores 12.0 hours. Because negative input is
				// refused just below, only the profile branch above can set the -1 marker.
				double nhours = DMath.toDouble(text);
				
				if(nhours < 0)
				{
					String mess = "O número de horas para a iluminação dedicada ou pontual em zona complementar não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(),"Erro",mess);
					error_found = true;
				}
				else if(nhours != recsdata.mSpotCZLightingHours)
				{
					recsdata.mSpotCZLightingHours = nhours;
					Globals.coreWorker.setProjectChanged();
				}
			}
			catch(NumberFormatException n)
			{
				String mess = "O perfil ou número de horas para a iluminação dedicada ou pontual em zona complementar não é válido.";
				GUIAux.showWarningMessage(getShell(),"Erro",mess);
				dedIlumCZPCombo.setText(Double.toString(recsdata.mSpotCZLightingHours));
				error_found = true;
			}
		
		if(!externalLightingProfile_bp)
			try
			{
				String text = extIlumPCombo.getText().trim();
				
				if(text.isEmpty() || text.equals("-"))
					text = "0";
				
				// This follows the same rules as the complementary-zone hours: empty or "-" means
				// 0, negatives are refused, and only an actual difference is stored.
				double nhours = DMath.toDouble(text);
				
				if(nhours < 0)
				{
					String mess = "O número de horas para a iluminação exterior não pode ser inferior a 0";
					GUIAux.showWarningMessage(getShell(),"Erro",mess);
					error_found = true;
				}
				else if(nhours != recsdata.mExternalLightingHours)
				{
					recsdata.mExternalLightingHours = nhours;
					Globals.coreWorker.setProjectChanged();
				}
			}
			catch(NumberFormatException n)
			{
				String mess = "O perfil ou número de horas para a iluminação exterior não é válido.";
				GUIAux.showWarningMessage(getShell(),"Erro",mess);
				extIlumPCombo.setText(Double.toString(recsdata.mExternalLightingHours));
				error_found = true;
			}
		
		// The flag is overwritten on every call, so it reflects only the most recent validation
		// pass.
		error = error_found;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	protected void editDescriptionClicked()
	{
		TextDefinitionWindow win = new TextDefinitionWindow(getShell());
		
		final String ctxt = m_model.getExternalIluminationDescription();
		final String ot = win.open(TextTypeEn.LIGHTING_DESCRIPTION.toValue(),TextDefinitionWindow.TEXT_TYPE_EN,ctxt);
		
		if (ot != null)
			m_model.setExternalIluminationDescription(ot);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	private Text dedIlumTZEdit;
	private Text dedIlumTZRCEdit;
	private Text dedIlumCZEdit;
	private Text extIlumEdit;
	private Combo dedIlumTZPCombo;
	/**
	 * These two combos also carry typed hour counts, so their text is not always an item name.
	 */
	private Combo dedIlumCZPCombo;
	private Combo extIlumPCombo;
	
	/**
	 * This stays null until setModelAndBind is called.
	 */
	private UnitSpacesModel m_model;
	
	/**
	 * This is set by dataChanged when any warning was shown during the latest pass.
	 */
	public boolean error = false;
	
	/**
	 * This text is bound to the model by bindData and is never edited directly.
	 */
	private Text externalIluminationDescription;
}
