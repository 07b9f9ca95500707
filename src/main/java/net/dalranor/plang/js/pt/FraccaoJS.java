/*
 * Exposes one Unit (a building fraction) to a script and report layer through Portuguese-named
 * getters that mostly delegate straight to the unit. Domain objects such as surroundings, windows,
 * spaces, thermal bridges, technical systems and improvement measures come back wrapped in
 * matching JS view classes, rebuilt as fresh arrays or nested lists on each call. A group of
 * boolean RECS flags answers report questions by scanning the unit's surroundings and linear
 * thermal bridges, or by reading project settings. getResumoSolucoesEnvolventes switches the
 * global active unit to this one while it renders text, then switches it back.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.xmlAdene.den.OwnerTypeEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.LTBMethodTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationKernel;

public class FraccaoJS extends DescriptionObject {

	/**
	 * The wrapped unit. Most getters dereference it with no check, so only getExiste and
	 * getExistemElementosComSolo give an answer when it is null.
	 */
	private Unit mUnit = null;

	/**
	 * Also assigns the inherited mbaseObject field, so code in DescriptionObject that reads that
	 * field sees this same unit.
	 */
	public FraccaoJS(Unit aUnit) {
		mUnit = aUnit;
		mbaseObject = aUnit;
	}

	public String getInfo() {
		// Serialises the unit's mImprovementPotentialInfo field directly, without going through
		// any accessor.
		String json = mUnit.mImprovementPotentialInfo.toJSONString();
		return json;
	}

	public void atualizaResultadosMelhorias() {
		// Delegates to the static updater, which receives this unit as its only argument.
		ImprovementMeasureData.updateImprovementMeasuresResults(mUnit);
	}

	public boolean getPossuiRedeGas() {
		return mUnit.hasGasSupply();
	}

	public String getTipoGasTxt() {
		return mUnit.getGasType().toName();
	}

	public double areaEnvolventesPorCodigos(String[] aCodigos) {
		// Arrays.asList wraps the script's array without copying it; a null array throws
		// NullPointerException here.
		List<String> lst = Arrays.asList(aCodigos);
		return mUnit.getSurroundingAreaForCodes(lst);
	}

	public double areaFinalEnvolvente(String aEnvolvente) {
		return mUnit.getSurroundingFinalArea(aEnvolvente);
	}

	public double getPercentagemAreaJanelas() {
		return mUnit.getWindowPercentageArea(false);
	}

	public double percentagemAreaJanelasEspaco(String aNomeEspaco) {
		return mUnit.getAenvOverApav(aNomeEspaco);
	}

	public double areaJanelasExteriores(String aOrientacao) {
		// The orientation text is parsed by OrientationEn.fromString before the unit is queried;
		// janelasPorOrientacao uses the same parsing.
		OrientationEn orient = OrientationEn.fromString(aOrientacao);
		return mUnit.getExternalWindowsArea(orient);
	}

	public double areaJanelasPorCodigos(String[] aCodigos) {
		List<String> lst = Arrays.asList(aCodigos);
		return mUnit.getWindowAreaForCodes(lst);
	}

	public DivisaoJS divisao(String aName) {
		AreaElement space = mUnit.getAreaElementByName(aName);
		// Returns null when no space has that name, so scripts must test the result before using
		// it.
		if (space == null) {
			return null;
		}
		return new DivisaoJS(space);
	}

	public EnvolventeOpacaJS envolventePorNome(String aNome) {
		Surrounding surr = mUnit.getSurroundingByName(aNome);
		if (surr != null) {
			return new EnvolventeOpacaJS(surr);
		}
		return null;
	}

	public List<List<EnvolventeOpacaJS>> envolventesComSolucao(String aId, String aWtype, String aNhpName, String aPosicao) {
		SurroundingTypeEn type = SurroundingTypeEn.fromString(aWtype);
		// Position text maps "INTERIOR" to INTERNAL and "ENTERRADA" to BURIED, and any other
		// value, including a different letter case, to EXTERNAL. A null aPosicao throws at the
		// equals call.
		SurroundingPlacePosEn pos = SurroundingPlacePosEn.EXTERNAL;
		if (aPosicao.equals("INTERIOR"))
			pos = SurroundingPlacePosEn.INTERNAL;
		else if (aPosicao.equals("ENTERRADA"))
			pos = SurroundingPlacePosEn.BURIED;

		List<List<Surrounding>> slst = mUnit.getSurroundingsForSolution(aId, type, aNhpName, pos);
		List<List<EnvolventeOpacaJS>> nlst = new ArrayList<List<EnvolventeOpacaJS>>();
		// Keeps the grouping the unit returns: groups [[a,b],[c]] become [[A,B],[C]], with each
		// surrounding wrapped in place and the order kept.
		for (List<Surrounding> list : slst) {
			List<EnvolventeOpacaJS> n_lst = new ArrayList<EnvolventeOpacaJS>();
			for (Surrounding item : list) {
				n_lst.add(new EnvolventeOpacaJS(item));
			}
			nlst.add(n_lst);
		}
		return nlst;
	}

	public double getAlturaAoSolo() {
		return mUnit.getHeightFromGround();
	}

	public double getArea() {
		return mUnit.getArea();
	}

	public double getAreaTermica() {
		return mUnit.getPrincipalArea();
	}

	public double getAreaComplementar() {
		return mUnit.getComplementaryArea();
	}

	public String getConclusao() {
		return CoreJS.toHtml(mUnit.getConclusion());
	}

	@Override
	public String getDescription() {
		return mUnit.getDescription();
	}

	public boolean geteFraccao() {
		return mUnit.isUnit();
	}

	public boolean getExiste() {
		// Unlike the other getters, this one never dereferences mUnit, so it is the check to make
		// before calling the rest.
		return mUnit != null;
	}

	public Unit getUnit() {
		return mUnit;
	}

	public double getGanhosInternos() {
		return mUnit.getInternalGain();
	}

	public int getIdFraccao() {
		return mUnit.getUnitId();
	}

	public InerciaJS getInercia() {
		return new InerciaJS(mUnit.getInertia());
	}

	public String getInerciaTxt() {
		return mUnit.getInertia().getInertia().toName();
	}

	public String getJustificacaoVolumeAQS() {
		return CoreJS.toHtml(mUnit.getHotWaterVolumeJustification());
	}

	public String getJustificacaoNaoInclusaoMelhorias() {
		return mUnit.getNonExistingMeasureJustification().toName();
	}

	public DivisaoJS[] getListaDivisoes() {
		List<DivisaoJS> new_wind_lst = new ArrayList<DivisaoJS>();
		UnitSize fsize = mUnit.getUnitSize();

		// Spaces come from the unit's UnitSize, not from the unit itself, and keep that list's
		// order.
		for (AreaElement div : fsize.getAreaElements()) {
			new_wind_lst.add(new DivisaoJS(div));
		}
		return new_wind_lst.toArray(new DivisaoJS[new_wind_lst.size()]);
	}

	public EnvolventeOpacaJS[] getListaEnvolventes() {
		List<Surrounding> surr_lst = mUnit.getSurroundingLst();
		List<EnvolventeOpacaJS> new_surr_lst = new ArrayList<EnvolventeOpacaJS>();

		for (Surrounding surr : surr_lst) {
			new_surr_lst.add(new EnvolventeOpacaJS(surr));
		}
		return new_surr_lst.toArray(new EnvolventeOpacaJS[new_surr_lst.size()]);
	}

	public JanelaJS[] getListaJanelas() {
		List<Window> wind_lst = mUnit.getWindows();
		List<JanelaJS> new_wind_lst = new ArrayList<JanelaJS>();

		for (Window wind : wind_lst) {
			new_wind_lst.add(new JanelaJS(wind));
		}
		return new_wind_lst.toArray(new JanelaJS[new_wind_lst.size()]);
	}

	public EspacoNaoUtilJS[] getListaLocaisNaoAquecidos() {
		List<NHPlace> nhp_lst = mUnit.getNotHeatedPlaceLst();
		List<EspacoNaoUtilJS> new_nhp_lst = new ArrayList<EspacoNaoUtilJS>();

		for (NHPlace nhp : nhp_lst) {
			new_nhp_lst.add(new EspacoNaoUtilJS(nhp));
		}
		return new_nhp_lst.toArray(new EspacoNaoUtilJS[new_nhp_lst.size()]);
	}

	public MedidaMelhoriaJS[] getListaMedidasMelhoria() {
		List<ImprovementMeasure> list = mUnit.getImprovementMeasureLst();
		List<MedidaMelhoriaJS> ret_lst = new ArrayList<MedidaMelhoriaJS>();
		if (list != null) {
			for (ImprovementMeasure elm : list) {
				ret_lst.add(new MedidaMelhoriaJS(elm));
			}
		}
		return ret_lst.toArray(new MedidaMelhoriaJS[ret_lst.size()]);
	}

	public PonteTermicaLinearJS[] getListaPTL() {

		List<PonteTermicaLinearJS> new_tbridge_lst = new ArrayList<PonteTermicaLinearJS>();
		List<LinearThermalBridge> tbridge_lst = mUnit.getTLBridgeLst();

		for (LinearThermalBridge tb : tbridge_lst) {
			new_tbridge_lst.add(new PonteTermicaLinearJS(tb));
		}
		return new_tbridge_lst.toArray(new PonteTermicaLinearJS[new_tbridge_lst.size()]);
	}

	public SistemaTecnicoAQSJS[] getListaSistemasAQS() {
		List<SistemaTecnicoAQSJS> new_lst = new ArrayList<SistemaTecnicoAQSJS>();
		List<TechnicalSystem> ts_lst = mUnit.getTechnicalSystemLst();
		// Flattens the subsystems of every technical system and keeps only hot-water ones. The
		// cast relies on each eHOT_WATER subsystem being a CHotWaterTSystem. Two systems that each
		// hold heating plus hot water give two entries.
		for (TechnicalSystem item : ts_lst) {
			for (TechnicalSystemInt subsys : item.getSystemLst()) {
				if (subsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER) {
					new_lst.add(new SistemaTecnicoAQSJS((CHotWaterTSystem) subsys));
				}
			}
		}
		return new_lst.toArray(new SistemaTecnicoAQSJS[new_lst.size()]);
	}

	public SistemaTecnicoClimatizacaoJS[] getListaSistemasClimatizacao() {

		List<SistemaTecnicoClimatizacaoJS> new_lst = new ArrayList<SistemaTecnicoClimatizacaoJS>();
		List<TechnicalSystem> ts_lst = mUnit.getTechnicalSystemLst();
		for (TechnicalSystem item : ts_lst) {
			for (TechnicalSystemInt subsys : item.getSystemLst()) {

				// Heating and cooling subsystems both qualify, so one system holding both
				// contributes two separate wrappers.
				if (subsys.getSystemType() == TechnicalSystemTypeEn.eHEATING
						|| subsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {
					new_lst.add(new SistemaTecnicoClimatizacaoJS((AirConditioningTSystem) subsys));
				}
			}
		}
		return new_lst.toArray(new SistemaTecnicoClimatizacaoJS[new_lst.size()]);
	}

	public SistemaTecnicoJS[] getListaSistemasTecnicos() {
		List<SistemaTecnicoJS> new_lst = new ArrayList<SistemaTecnicoJS>();
		List<TechnicalSystem> ts_lst = mUnit.getTechnicalSystemLst();

		// Unlike the AQS and climatisation lists, this wraps the top-level systems without
		// descending into their subsystems.
		for (TechnicalSystem item : ts_lst) {
			new_lst.add(new SistemaTecnicoJS(item));
		}

		return new_lst.toArray(new SistemaTecnicoJS[new_lst.size()]);
	}

	public List<List<JanelaJS>> getlistaTiposDescricaoJanelas() {
		List<List<Window>> rlst = mUnit.getWindowsDescriptionTypes();
		List<List<JanelaJS>> nlst = new ArrayList<List<JanelaJS>>();

		for (List<Window> sub_lst : rlst) {
			List<JanelaJS> nsub_lst = new ArrayList<JanelaJS>();
			for (Window item : sub_lst) {
				nsub_lst.add(new JanelaJS(item));
			}
			nlst.add(nsub_lst);
		}
		return nlst;
	}

	public double getNecessidadeAguaQuente() {
		return mUnit.getDailyHotWaterVolumeNecc(false, false);
	}

	public double getNecessidadeEnergiaAguaQuente() {
		return mUnit.getYearlyHotWaterEnergyNecc(true);
	}

	public String getNome() {
		return mUnit.getName();
	}

	public String getNotas() {
		return CoreJS.toHtml(mUnit.getNotes());
	}

	public String getNotasMedidasMelhoria() {
		return CoreJS.toHtml(mUnit.getGeneralImprovementNotes());
	}

	public String getNotasSistemasAQS() {
		return CoreJS.toHtml(mUnit.getHotWaterSystemNotes());
	}

	public String getNotasSistemasClimatizacao() {
		return CoreJS.toHtml(mUnit.getAcNotes());
	}

	public int getNumeroCorpos() {
		return mUnit.getNumberBodies();
	}

	public int getNumeroOcupantes() {
		return mUnit.getOccupantsNumber();
	}

	public int getNumeroPisos() {
		return mUnit.getNumberFloors();
	}

	public String getNumeroPolicia() {
		return mUnit.getPoliceNumber();
	}

	public int getNumeroQuartos() {
		return mUnit.getNumberRooms();
	}

	public String getOrientacao() {
		return mUnit.getPrincipalOrientation().toString();
	}

	public String getOrientacaoTxt() {
		// Same principal orientation as getOrientacao, rendered with toName instead of toString.
		return mUnit.getPrincipalOrientation().toName();
	}

	public double getPeDireito() {
		return mUnit.getCeiling(true);
	}

	public double getPeDireitoPrincipal() {
		return mUnit.getPrincipalCeiling(true);
	}

	public double getPeDireitoComplementar() {
		return mUnit.getComplementaryCeiling(true);
	}

	public int getPiso() {
		return mUnit.getUnitSize().getFloorNumber();
	}

	public String getPortaFraccao() {
		return mUnit.getDoorNumber();
	}

	public String getResumoSolucoesEnvolventes() {
		// The current unit is saved first, so that the global active unit can be put back by name
		// after the text is produced.
		Unit back_unit = Globals.coreWorker.getCurrentUnit();
		// The active unit must be switched before getText, because getText runs against the global
		// worker rather than against mUnit.
		Globals.coreWorker.setActiveUnit(mUnit.getName());
		String txt_base = mUnit.getSolutionsResume();
		String text = Globals.coreWorker.getText(txt_base, null);
		Globals.coreWorker.setActiveUnit(back_unit.getName());
		return text;
	}

	public boolean getseVolumePorPessoa() {
		return mUnit.isHotWaterNeccByPeople();
	}

	public MedidaMelhoriaJS getsituacaoActual() {
		ImprovementMeasure currentSituation = ImprovementMeasureData.getCurrentSituationForFraction(mUnit);
		// createResults runs on every call, before wrapping, so the returned measure carries
		// freshly computed results each time.
		currentSituation.createResults();
		return new MedidaMelhoriaJS(currentSituation);
	}

	public String getTipoEdificio() {
		return mUnit.getUnitType().toString();
	}

	public String getTipoEdificioTxt() {
		return mUnit.getUnitType().toName();
	}

	public String getUtilizacao() {
		return mUnit.getUnitUsage();
	}

	public String getTipoUtilizacaoTxt() {
		return mUnit.getUnitUsageType().toName();
	}

	public VentilationJS getVentilacao() {
		return new VentilationJS(mUnit.getVentilation());
	}

	public double getVolume() {
		return mUnit.getVolume();
	}

	public JanelaJS janelaPorNome(String nome) {
		Window win = mUnit.getWindowByName(nome);
		if (win != null) {
			return new JanelaJS(win);
		}
		return null;
	}

	public List<List<JanelaJS>> janelasComSolucao(String id) {
		// Passes a null space name through to the two-argument form.
		return janelasComSolucao(id, null);
	}

	public List<List<JanelaJS>> janelasComSolucao(String id, String nhp_name) {
		List<List<Window>> slst = null;
		// Any exception from the unit is printed and swallowed. slst then stays null and the
		// caller gets an empty list rather than an error.
		try {
			slst = mUnit.getWindowsForSolution(id, nhp_name, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<List<JanelaJS>> nlst = new ArrayList<List<JanelaJS>>();
		if (slst == null) {
			return nlst;
		}
		for (List<Window> list : slst) {
			List<JanelaJS> n_lst = new ArrayList<JanelaJS>();
			for (Window item : list) {
				n_lst.add(new JanelaJS(item));
			}
			nlst.add(n_lst);
		}
		return nlst;
	}

	public JanelaJS[] janelasNaDivisao(String name) {

		List<JanelaJS> new_wind_lst = new ArrayList<JanelaJS>();
		List<Window> wind_lst = mUnit.getWindows();

		for (Window wind : wind_lst) {
			String divName = wind.getAreaElementName();
			// Two cases select a window. Both names are non-null and equal, or both are null.
			// Passing null therefore picks windows with no space name, while "Sala" picks only
			// windows whose space name is "Sala".
			if (divName != null && name != null) {
				if (divName.equals(name)) {
					new_wind_lst.add(new JanelaJS(wind));
				}
			} else if (divName == null && name == null) {
				new_wind_lst.add(new JanelaJS(wind));
			}
		}
		return new_wind_lst.toArray(new JanelaJS[new_wind_lst.size()]);
	}

	public JanelaJS[] janelasPorOrientacao(String orientacao) {
		OrientationEn orient = OrientationEn.fromString(orientacao);
		List<Window> lst = mUnit.getWindowsByOrientation(orient);
		List<JanelaJS> nlst = new ArrayList<JanelaJS>();
		for (Window item : lst) {
			nlst.add(new JanelaJS(item));
		}
		return nlst.toArray(new JanelaJS[nlst.size()]);
	}

	public MedidaMelhoriaJS medidaMelhoria(String nome) {
		ImprovementMeasure res = mUnit.getImprovementMeasureByName(nome);
		if (res != null) {
			return new MedidaMelhoriaJS(res);
		}
		return null;
	}

	public String vString(String key) {
		return mUnit.getStringVar(key);
	}

	public String vPath(String key) {
		return mUnit.getPathVar(key);
	}

	public void setVPath(String key, String value) {
		mUnit.setPathVar(key, value);
	}

	public double vFloat(String key) {
		return mUnit.getDoubleVar(key);
	}

	public int vInt(String key) {
		// Passes 0 as the second argument, where getTipoDeProprietario passes 1 to the same
		// getIntVar.
		return mUnit.getIntVar(key, 0);
	}

	public boolean vBoolean(String key) {
		return mUnit.getBoolVar(key);
	}

	public double getEsolarRef() {
		// The variable is read with 0. as its second argument. A stored value of exactly zero is
		// handled the same way as that fallback: both trigger the summation below.
		double mineren = mUnit.getDoubleVar("MIN_TOTAL_EREN", 0.);
		// Solar systems are scanned only when the variable is zero. For example, with the variable
		// at 0 and two solar subsystems reporting 1200 and 800, the result is 2000. With the
		// variable at 1500, the result is 1500 and no system is read.
		if (mineren == 0.) {
			List<TechnicalSystem> tsystems = mUnit.getTechnicalSystemLst();
			for (TechnicalSystem tsys : tsystems) {
				List<TechnicalSystemInt> slst = tsys.getSystemLst();
				for (TechnicalSystemInt tsi : slst) {
					if (tsi.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
						SolarTSystem stsi = (SolarTSystem) tsi;
						mineren += stsi.getStandardEsolar();
					}
				}
			}

		}
		return mineren;
	}

	/**
	 * RECS Paredes agravadas em 35% por PTP tipicas
	 * 
	 */
	public boolean getExistemParedesAgravadas35PC() {
		// Becomes true at the first vertical NORMAL surrounding with the aggravation flag set, and
		// the loop stops there.
		boolean res = false;
		for (Surrounding surr : mUnit.getSurroundingLst()) {
			if (surr.isAggravateUForATB()
					&& surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL
					&& surr.getType() == SurroundingTypeEn.NORMAL) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * RECS: Paredes Verticais sem Pontes térmicas Planas foram contabilizadas
	 * como contributo nulo para o coeficiente global de perdas de calor
	 * 
	 */
	public boolean getExistemParedesAusenciaPTP() {
		// Together with the aggravated and counted-PTP flags, each vertical NORMAL surrounding
		// matches exactly one of the three tests. Aggravated ones match the 35% flag; the rest
		// split on isToDiscountThermalBridges.
		boolean res = false;
		for (Surrounding surr : mUnit.getSurroundingLst()) {
			if (!surr.isAggravateUForATB()
					&& !surr.isToDiscountThermalBridges()
					&& surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL
					&& surr.getType() == SurroundingTypeEn.NORMAL) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * RECS: Pontes térmicas Planas foram contabilizadas uma a uma no cálculo do
	 * coeficiente global de perdas de calor
	 * 
	 */
	public boolean getPtpContabilizadas() {
		// Differs from getExistemParedesAusenciaPTP only in requiring isToDiscountThermalBridges
		// to be true.
		boolean res = false;
		for (Surrounding surr : mUnit.getSurroundingLst()) {
			if (!surr.isAggravateUForATB()
					&& surr.isToDiscountThermalBridges()
					&& surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL
					&& surr.getType() == SurroundingTypeEn.NORMAL) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * RECS: Simplificação do método para PTL será utilizada
	 * 
	 */
	public boolean getExistemPTLSimplificacao() {
		boolean res = false;
		// Reads the unit's own project, whereas getElementosComSoloPorSimplificacao reads the
		// global active project.
		if (mUnit.getProject().isUseLtbSimplification()) {
			res = true;
		}
		return res;
	}

	/**
	 * RECS: Os valores de Coeficiente de Perdas de Calor e Redução de
	 * Necessidades de Aquecimento associados a PTL foram majorados como
	 * contributo das PTL
	 * 
	 */
	public boolean getPtl5PorCentoRECS() {
		boolean res = false;
		// True only for ESSC units that list no linear thermal bridges. Every other unit type
		// gives false whatever its bridge list holds.
		if (mUnit.getUnitType() == UnitTypeEn.ESSC) {
			if (mUnit.getTLBridgeLst().size() == 0) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * RECS: As PTL que compoem o fração foram valorizadas como contributo para
	 * o Coeficiente Global de Perdas de Calor do Edificio, e para a Redução de
	 * Necessidada de Aquecimento, a partir das suas áreas e características
	 * segundo tabela
	 * 
	 */
	public boolean getPtlPorDespacho() {
		boolean res = false;
		// The table, catalog and ISO 10211 flags all return false whenever the project uses the
		// simplification, even if bridges carry a method type. Without the simplification, several
		// of them can be true together when bridges use different methods.
		if (!mUnit.getProject().isUseLtbSimplification()) {
			for (LinearThermalBridge tb : mUnit.getTLBridgeLst()) {
				if (tb.getMethodType() == LTBMethodTypeEn.TABLE) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * RECS: As PTL que compoem o fração foram valorizadas como contributo para
	 * o Coeficiente Global de Perdas de Calor do Edificio, e para a Redução de
	 * Necessidada de Aquecimento, a partir das suas áreas e características
	 * segundo catálogo
	 * 
	 */
	public boolean getPtlPorCatalogo() {
		boolean res = false;
		if (!mUnit.getProject().isUseLtbSimplification()) {
			for (LinearThermalBridge tb : mUnit.getTLBridgeLst()) {
				if (tb.getMethodType() == LTBMethodTypeEn.CATALOG) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * RECS: As PTL que compoem o fração foram valorizadas como contributo para
	 * o Coeficiente Global de Perdas de Calor do Edificio, e para a Redução de
	 * Necessidada de Aquecimento, estimada segundo a EN ISO 10211
	 * 
	 */
	public boolean getPtlPorEN10211() {
		boolean res = false;
		if (!mUnit.getProject().isUseLtbSimplification()) {
			for (LinearThermalBridge tb : mUnit.getTLBridgeLst()) {
				if (tb.getMethodType() == LTBMethodTypeEn.ISO10211) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * RECS: Valor de massa térmica do edificio foi adotado por simplificação
	 * 
	 */
	public boolean getInerciaPorSimplificacao() {
		boolean res = false;
		// Mirrors the inertia object's isHarcoded flag.
		if (mUnit.getInertia().isHarcoded()) {
			res = true;
		}
		return res;
	}

	/**
	 * RECS: Existem Elementos Opacos Vericais Com Contacto com o Solo
	 * 
	 */
	public boolean getExistemElementosComSolo() {
		boolean res = false;
		// Null guard that lets this flag return false instead of throwing when no unit is wrapped.
		if (mUnit != null) {
			for (Surrounding surr : mUnit.getSurroundingLst()) {				
				if (surr.isWithSoilElement()) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * RECS: Que valores foram utilizados no cálculo do coeficiente de perdas de
	 * envolvente nas regiões cmo contacto com o solo
	 * 
	 */
	public boolean getElementosComSoloPorSimplificacao() {
		boolean res = false;
		// Takes the project from the global worker, not from mUnit.getProject().
		Project proj = Globals.coreWorker.getActiveProject();
		for (Surrounding surr : mUnit.getSurroundingLst()) {
			if (surr.isWithSoilElement()) {
				if (surr.getWithSoilData() != null
						&& proj.isUseElementsWithSoilSimplification()) {
					res = true;
				}
				// The loop breaks at the first soil-contact surrounding whether or not the test
				// passed, so only that one decides. If the first such surrounding has no soil data
				// and the second has some, the result is false.
				break;
			}
		}
		return res;
	}

	public RecsDataJS getRecsData() {
		// Wraps whatever getRecsData returns, null included. The three flow getters below return 0
		// in that case instead.
		return new RecsDataJS(mUnit.getRecsData());
	}

	public double getCaudalVerificacaoMinimoRECS() {
		if (mUnit.getRecsData() != null) {
			return mUnit.getRecsData().getVentilationVerificationFlow();
		}
		return 0;
	}

		public double getCaudalMetodoAnalitico() {
		if (mUnit.getRecsData() != null) {
			return mUnit.getRecsData().getMaxAnalyticalFlow();
		}
		return 0;
	}

	public double getCaudalMetodoPrescritivo() {
		if (mUnit.getRecsData() != null) {
			return mUnit.getRecsData().getMaxPrescriptiveFlow();
		}
		return 0;
	}

	public String getSituacaoFraccao() {
		if (mUnit.getUnitSituation() != null) {
			// Lower-cased display name, for use as a key; an empty string when the unit has no
			// situation set.
			return mUnit.getUnitSituation().toName().toLowerCase();
		}
		return "";
	}

	public String getSituacaoFraccaoTxt() {
		if (mUnit.getUnitSituation() != null) {
			return mUnit.getUnitSituation().toDescription();
		}
		return "";
	}

	public String getLatitude(){
	    return mUnit.getLatitude();
	}

	public String getLongitude(){
	    return mUnit.getLongitude();
	}
	
	public String getTipoDeProprietario(){
	    
	    // Passes 1 as the second argument. A value that OwnerTypeEn.fromValue does not map gives
	    // null, and then an empty string is returned.
	    int val = mUnit.getIntVar("ADENE_OWNER_TYPE", 1);
	    OwnerTypeEn ots = OwnerTypeEn.fromValue(val);
	    if(ots != null) {
		return ots.toName();
	    }
	    return "";
	    
	}
	
	/** 
	 * Obtem se possui dois relatórios de ventilação,
	 * dependendo da preferência EXPORT_TWO_VENTILATION_REPORTS
	 */
	public boolean getPossuiDoisRelatoriosVentilacao() {
		// The preference gate comes first. When it is off, ventilation data is never read.
		boolean canHave = Globals.pref.getBooleanPreference("EXPORT_TWO_VENTILATION_REPORTS", false);
		if(!canHave) {
			return false;
		}
		
		Ventilation ventilation = mUnit.getVentilation();
		// Both the ventilation object and its 15242 data must exist, and the unit must be EHSC,
		// before VentilationKernel decides. Every other path returns false.
		if(ventilation!=null && ventilation.getVen15242()!=null) {
			if(mUnit.getUnitType() == UnitTypeEn.EHSC) {
				return VentilationKernel.canHaveTwoReports(ventilation.getVen15242());
			}
		}
		
		return false;
	}

	public int getMetodoCalculo() {
		// Returns the integer form of the calculation method the add-ons kernel picks for this
		// unit.
		return AddonsKernel.getCalculationMethod(mUnit).toValue();
	}

}
