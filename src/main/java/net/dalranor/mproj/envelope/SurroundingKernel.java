/*
 * Computes the thermal values used for an envelope element: U-values from material layers or soil
 * data, optional U aggravation, layer masses on each side of the insulation, and shading factors
 * for winter and summer. Unit, project and surrounding settings are first copied into the plain
 * ZoneConfig and SurroundingConfig holders, and getAggravatedUValue works only from a
 * SurroundingConfig. toSurroundingConfig must set the base U and the flags before it computes the
 * calculation U, because the aggravation reads them. The shading helpers read the active project
 * through Globals and round with decimal places taken from preferences.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.reh.DL118RefereceValues;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;

public class SurroundingKernel {

	/**
	 * Plain holder of zone-level settings; the defaults here apply only until toZoneConfig
	 * overwrites every field.
	 */
	public static class ZoneConfig {
		public String mWinterZone = "I1";
		public String mSummerZone = "V1";
		public ProcessTypeEn mProcessType = ProcessTypeEn.EXISTENT;
		public UnitTypeEn mUnitType = UnitTypeEn.EHSC;
		public CalculationModelEn mCalculationModel = CalculationModelEn.eNZEB;
		public RegionsEn mRegion = RegionsEn.PC;
		public Portaria2972019.OperationTypeEn mOperationType = Portaria2972019.OperationTypeEn.Type_NA;
		public InertiaEn mInertia = InertiaEn.MEAN;
		public int mConstructionYear = 1900;
		public boolean mAggravateAllWallsULTB = false;
		public boolean mIsPublicBuilding = false;
		public int mProcessYear = 2000;
	}

	/**
	 * Plain holder of one element's inputs for U aggravation; a btr of -1 marks an element with no
	 * unheated space, and an associated U of -1 means no associated solution was found.
	 */
	public static class SurroundingConfig {
		public SurroundingTypeEn m_surroundingType = SurroundingTypeEn.NORMAL;
		public SurroundingPlaceTypeEn m_placeType = SurroundingPlaceTypeEn.VERTICAL;
		public boolean m_isChanged = true;
		public boolean m_withSoilElement = false;
		public double m_btrValue = -1.0;
		public double m_baseU = 0.0;
		public double m_calculationU = 0.0;
		public double m_associatedSurroundingUValue = -1.0;
		public boolean m_aggravateUATB = false;
		public boolean m_aggravateULTB = false;
	}

	/**
	 * Copies unit and project settings into the target, so the caller owns the object and can
	 * reuse it.
	 */
	public static void toZoneConfig(Unit aUnit, SurroundingKernel.ZoneConfig aTarget) {
		Project project = aUnit.getProject();
		aTarget.mWinterZone = project.getWinterZone();
		aTarget.mSummerZone = project.getSummerZone();
		aTarget.mProcessType = project.getProcessType();
		aTarget.mUnitType = aUnit.getUnitType();
		aTarget.mCalculationModel = AddonsKernel.getCalculationMethod(aUnit);
		aTarget.mRegion = project.getRegion();
		aTarget.mOperationType = project.mOperationType;
		aTarget.mInertia = aUnit.getInertia().getInertia();
		aTarget.mConstructionYear = project.getConstYear(true);
		aTarget.mAggravateAllWallsULTB = aUnit.mAggravateAllWallsUForLTB;
		aTarget.mIsPublicBuilding = aUnit.mUnitOccupiedByPublicEntity;
		aTarget.mProcessYear = project.getProcessYear();
	}

	/**
	 * Fills the target from the surrounding; when the surrounding has no unit, the LTB flag stays
	 * false, the ATB flag keeps the surrounding's own value and the associated U stays -1.
	 */
	public static void toSurroundingConfig(Surrounding aSurr, SurroundingKernel.SurroundingConfig aTarget) {
		aTarget.m_surroundingType = aSurr.getType();
		aTarget.m_placeType = aSurr.getPlaceType();
		aTarget.m_isChanged = aSurr.isSurrChanged();
		aTarget.m_aggravateULTB = false;
		aTarget.m_aggravateUATB = aSurr.m_aggravateUForATB;

		// With no unheated space the btr becomes -1, and a negative btr lets the LTB factor apply
		// in getAggravatedUValue just as a btr above 0.7 does.
		NHPlace space = aSurr.getNotHeatedPlace();
		aTarget.m_btrValue = 1.0;
		if (space != null) aTarget.m_btrValue = space.getBtr();
		else aTarget.m_btrValue = -1.0;

		aTarget.m_associatedSurroundingUValue = -1.0;
		String assSolCode = aSurr.getThermalBridgeAssociatedSurr();
		Unit unit = aSurr.getUnit();
		if (unit != null) {
			Project project = unit.getProject();
			SurroundingSolution assSol = project.getSolutions().getSurroundingSolutionByCode(assSolCode);
			if (assSol != null) {
				// The external U depends on the ventilation type; an element bordering an unheated
				// space takes the internal U instead.
				double assSolU = assSol.getExternalU(getSurroundingVentilationType(aSurr), false);
				if (aSurr.getNotHeatedPlace() != null) assSolU = assSol.getInternalU(false);
				aTarget.m_associatedSurroundingUValue = assSolU;
			}

			boolean mayAggravateByLTB = false;
			// LTB aggravation is possible only for a big remodel with operation type Y or Z, on a
			// normal vertical element; the unit-wide or element flag then switches it on.
			if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG && (project.mOperationType == Portaria2972019.OperationTypeEn.Type_Y || project.mOperationType == Portaria2972019.OperationTypeEn.Type_Z) && aTarget.m_surroundingType == SurroundingTypeEn.NORMAL && aTarget.m_placeType == SurroundingPlaceTypeEn.VERTICAL) mayAggravateByLTB = true;

			if (mayAggravateByLTB && (unit.mAggravateAllWallsUForLTB || aSurr.m_aggravateUForLTB)) aTarget.m_aggravateULTB = true;
			// For a new EHSC unit, ATB aggravation is forced off whatever the element flag says.
			if (project.getProcessType() == ProcessTypeEn.NEW && unit.getUnitType() == UnitTypeEn.EHSC) aTarget.m_aggravateUATB = false;
		}

		aTarget.m_withSoilElement = aSurr.isWithSoilElement();
		// Order matters: m_baseU and the flags must be set before getAggravatedUValue reads them.
		aTarget.m_baseU = getBaseUValue(aSurr);
		aTarget.m_calculationU = getAggravatedUValue(aTarget);
	}

	public static SurroundingKernel.SurroundingConfig getSurroundingConfig(Surrounding _surr) {
		SurroundingKernel.SurroundingConfig surrConfig = new SurroundingKernel.SurroundingConfig();
		toSurroundingConfig(_surr, surrConfig);
		return surrConfig;
	}

	public static SurroundingKernel.ZoneConfig getZoneConfig(Unit _unit) {
		SurroundingKernel.ZoneConfig zoneConfig = new SurroundingKernel.ZoneConfig();
		toZoneConfig(_unit, zoneConfig);
		return zoneConfig;
	}

	/**
	 * Returns a fixed surface resistance by element orientation: the external face always gets
	 * 0.04, while the other faces get 0.13 for vertical, 0.1 for upper horizontal and 0.17 for any
	 * other type.
	 */
	public static double getSuperficialExternalResistance(SurroundingPlaceTypeEn surrType, SurroundingPlacePosEn surrPlace) {
		if (surrType == SurroundingPlaceTypeEn.VERTICAL) {
			if (surrPlace == SurroundingPlacePosEn.EXTERNAL) return 0.04;
			return 0.13;
		}
		if (surrType == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
			if (surrPlace == SurroundingPlacePosEn.EXTERNAL) return 0.04;
			return 0.1;
		}
		if (surrPlace == SurroundingPlacePosEn.EXTERNAL) return 0.04;
		return 0.17;
	}

	static double getSuperficialInternalResistance(SurroundingPlaceTypeEn surrType, SurroundingPlacePosEn surrPlace) {
		if (surrType == SurroundingPlaceTypeEn.VERTICAL) return 0.13;
		if (surrType == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) return 0.1;
		return 0.17;
	}

	/**
	 * Sums all layer resistances plus both surface resistances and inverts the total; for layers
	 * summing to 1.83 with rsi 0.13 and rse 0.04 the total is 2.0, giving U 0.5.
	 */
	static double getSurroundingSolutionU(SurroundingSolution solution, boolean isResult, SurroundingPlaceTypeEn stype) {
		double rval = getSolutionRj(solution, stype, false);
		double rsi = solution.getInternalResistance();
		double rse = solution.getExternalResistance();
		rval += rsi + rse;
		return DMath.roundResult(1.0 / rval, isResult);
	}

	/**
	 * Searches from the last layer backwards with a case-insensitive name match, so it returns the
	 * index of the last matching layer, or -1 when none matches.
	 */
	public static int getAirLayerIndex(SurroundingSolution solution) {
		List<SurroundingMaterial> materialLst = solution.getMaterialLst();
		int index = -1;

		for (int i = materialLst.size() - 1; i >= 0; i--) {
			SurroundingMaterial material = materialLst.get(i);
			if (!material.getName().toLowerCase().contains("caixa de ar")) continue;
			index = i;
			break;
		}
		return index;
	}

	/**
	 * Adds up the resistances of the layers in list order; when _onlyToAirLayer is set it stops
	 * before the air layer, so that layer and everything after it are left out.
	 */
	static double getSolutionRj(SurroundingSolution _solution, SurroundingPlaceTypeEn _stype, boolean _onlyToAirLayer) {
		double rval = 0.0;
		List<SurroundingMaterial> materialLst = _solution.getMaterialLst();
		for (Iterator<SurroundingMaterial> it = materialLst.iterator(); it.hasNext();) {
			// Null entries are removed from the solution's own list, not from a copy, so the
			// solution is changed as a side effect.
			if (it.next() == null) it.remove();
		}
		int airLayerIndex = -1;
		if (_onlyToAirLayer) airLayerIndex = getAirLayerIndex(_solution);
		for (int i = 0; (i < materialLst.size()) && (i != airLayerIndex); i++) {
			SurroundingMaterial material = materialLst.get(i);
			rval += material.getRt(_stype);
		}
		return rval;
	}

	/**
	 * Soil data give the U for lower horizontal and vertical elements; other place types, or soil
	 * elements without data, fall through to the layered solution, and 0.0 is returned when there
	 * is no solution.
	 */
	static double getBaseUValue(Surrounding _surrounding) {
		if ((_surrounding.isWithSoilElement) && (_surrounding.withSoilData != null)) {
			if (_surrounding.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) return _surrounding.withSoilData.getUbf();
			if (_surrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL) return _surrounding.withSoilData.getUbw();
		}
		if (_surrounding.solution != null) {
			double uval = _surrounding.solution.getUValue(_surrounding, false);
			Unit unit = _surrounding.getUnit();
			// In reduction-test mode the U is capped at the reference value; the flag is cleared
			// while the reference is fetched and is set back to true afterwards.
			if (unit != null && unit.mIsTestPotentialEnvelopeReduction) {
				unit.mIsTestPotentialEnvelopeReduction = false;
				double refValue = DL118RefereceValues.getElementRehCalcReferenceValue(_surrounding);
				if (refValue < uval) uval = refValue;
				unit.mIsTestPotentialEnvelopeReduction = true;
			}
			return uval;
		}
		return 0.0;
	}

	/**
	 * Aggravation applies only to normal elements that are not on soil. The ATB factor runs first,
	 * and the LTB band is then chosen from the already raised value. Example: base 0.5 with ATB
	 * gives 0.675; with LTB on a vertical element with btr -1, 0.675 falls in the below-0.8 band,
	 * so 0.675 × 1.5 = 1.0125.
	 */
	public static double getAggravatedUValue(SurroundingKernel.SurroundingConfig _surroundingConfig) {
		double value = _surroundingConfig.m_baseU;
		if ((!_surroundingConfig.m_withSoilElement) && (_surroundingConfig.m_surroundingType == SurroundingTypeEn.NORMAL)) {
			if (_surroundingConfig.m_aggravateUATB) value *= 1.35;
			if ((_surroundingConfig.m_aggravateULTB) && (_surroundingConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) && ((_surroundingConfig.m_btrValue > 0.7) || (_surroundingConfig.m_btrValue < 0.0))) if (value < 0.6) value *= 1.6;
			else if (value < 0.8) value *= 1.5;
			else if (value <= 1.0) value *= 1.4;
			else value *= 1.2;
		}
		return value;
	}

	/**
	 * Checks every field without stopping early; numbers are compared exactly, the text fields and
	 * the unit value with equals, and groups only when compareGroups is set.
	 */
	public static boolean areMaterialsEqual(SurroundingMaterial matA, SurroundingMaterial matB, boolean compareGroups) {
		boolean are_equal = true;
		if (matA.getThickness() != matB.getThickness()) {
			are_equal = false;
		}
		if (!matA.getName().equals(matB.getName())) {
			are_equal = false;
		}
		if (!matA.getUnitName().equals(matB.getUnitName())) {
			are_equal = false;
		}
		if (!matA.getUnitCode().equals(matB.getUnitCode())) {
			are_equal = false;
		}
		if (!matA.getUnitValue().equals(matB.getUnitValue())) {
			are_equal = false;
		}
		if (matA.getCTherm() != matB.getCTherm()) {
			are_equal = false;
		}
		if (matA.getIsFixedWidth() != matB.getIsFixedWidth()) {
			are_equal = false;
		}
		if (!matA.getDescription().equals(matB.getDescription())) {
			are_equal = false;
		}
		if (matA.getMass() != matB.getMass()) {
			are_equal = false;
		}
		if (compareGroups && (!matA.getGroups().equals(matB.getGroups()))) {
			are_equal = false;
		}
		return are_equal;
	}

	private static class SideMassRes {

		double totalMass = 0.0;
		boolean hasInsulation = false;
		boolean isReducedR = false;
	}

	// Accumulates mass from one side of the solution up to the first insulating layer
	private static SideMassRes getMassForSide(List<SurroundingMaterial> materialLst) {
		// A fixed-width material stores a resistance rather than a conductivity, so lambda is
		// rebuilt as thickness over that value; zero values are replaced by 1.0E-4 to avoid
		// dividing by zero.
		double total_mass = 0.0;
		boolean has_insulation = false;
		boolean is_reduced_r = false;
		for (SurroundingMaterial material : materialLst) {
			double lambda = material.getCTherm();

			if (material.getIsFixedWidth()) {
				double vct = material.getCTherm();
				if (vct == 0.0) {
					vct = 1.0E-4;
				}
				lambda = material.getThickness() / vct;
			}
			if (lambda == 0.0) {
				lambda = 1.0E-4;
			}
			// Materials with lambda above 0.065 always add their mass. A lower-conductivity layer
			// whose thickness over lambda exceeds 0.3 counts as insulation and ends the scan
			// without adding its mass.
			if (lambda > 0.065) {
				total_mass += material.getFinalMass();
			} else {
				if ((material.getThickness() / lambda) > 0.3) {
					has_insulation = true;
					break;
				}
				total_mass += material.getFinalMass();
			}
			// Only the first two layers can set the reduced-R flag: their rt must lie above 0.14
			// and at most 0.3, and lambda must be below 0.065 or the mass must be zero. For
			// example, 0.01 thickness with lambda 0.05 gives rt 0.2, which sets the flag. indexOf
			// finds the first equal element, so duplicate entries share that index.
			int index = materialLst.indexOf(material);
			if (index < 2) {
				double rt = material.getThickness() / lambda;
				if (((!(lambda < 0.065)) && (material.getFinalMass() != 0.0)) || (!(rt > 0.14)) || (rt > 0.3)) continue;
				is_reduced_r = true;
			}
		}
		SideMassRes res = new SideMassRes();
		res.totalMass = total_mass;
		res.hasInsulation = has_insulation;
		res.isReducedR = is_reduced_r;
		return res;
	}

	/**
	 * Result of getSolutionMass; each R stays 1.0 unless its side has a reduced-resistance layer
	 * near the surface, and then it becomes 0.5.
	 */
	public static class SolutionMass {

		public double internalMass = 0.0;
		public double externalMass = 0.0;
		public boolean hasInsulation = false;
		public double internalR = 1.0;
		public double externalR = 1.0;
	}

	/**
	 * Scans the layers from the first to the last for the internal side, then reverses the list
	 * and scans again for the external side.
	 */
	public static SolutionMass getSolutionMass(SurroundingSolution solution) {
		SolutionMass sol_res = new SolutionMass();

		// The list is copied, so the reversal below leaves the solution's layer order unchanged.
		List<SurroundingMaterial> materials = new ArrayList<>(solution.getMaterialLst());

		SideMassRes int_res = getMassForSide(materials);
		sol_res.internalMass = int_res.totalMass;
		sol_res.hasInsulation = int_res.hasInsulation;
		if (int_res.isReducedR) sol_res.internalR = 0.5;

		Collections.reverse(materials);

		SideMassRes ext_res = getMassForSide(materials);
		// External mass is kept only when the internal scan found insulation; otherwise it stays
		// 0.0, while the external reduced-R flag is still applied.
		if (sol_res.hasInsulation) {
			sol_res.externalMass = ext_res.totalMass;
		}
		if (ext_res.isReducedR) {
			sol_res.externalR = 0.5;
		}
		return sol_res;
	}

	// 0 = not ventilated, 1 = ventilated, 2 = strongly ventilated
	public static int getSurroundingVentilationType(Surrounding surr) {
		if (surr.isVentilatedElement()) {
			if (surr.isStrongVentilated()) return 2;
			return 1;
		}
		return 0;
	}

	/**
	 * Internal elements and null input give 0.0; otherwise the factor comes from orientation, the
	 * active project's region and the element's angle, rounded to 4 general or 2 result decimal
	 * places unless preferences set other counts.
	 */
	static double getWinterFh(Surrounding surr, boolean isResult) {
		if (surr == null) return 0.0;
		if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL) return 0.0;

		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		if (isResult) decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);

		Project project = Globals.coreWorker.getActiveProject();
		RegionsEn region = project.getRegion();
		OrientationEn orientation = surr.getOrientation();
		double surralpha = surr.getWinterAlphaH();

		double value = BaseWindowData.getWinterAnglesFh(orientation, region, surralpha);
		return DMath.roundf(value, decPlaces);
	}

	static double getWinterFo(Surrounding surr, boolean isResult) {
		if (surr == null) return 0.0;
		if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL) return 0.0;

		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		if (isResult) decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);

		Project project = Globals.coreWorker.getActiveProject();
		RegionsEn region = project.getRegion();
		OrientationEn orientation = surr.getOrientation();
		double surralpha = surr.getWinterAlpha0();

		double value = BaseWindowData.getWinterAnglesFo(orientation, region, surralpha);
		return DMath.roundf(value, decPlaces);
	}

	/**
	 * Unlike the other winter factors, this one does not depend on the region, only on orientation
	 * and the two beta angles.
	 */
	static double getWinterFf(Surrounding surr, boolean isResult) {
		if (surr == null) return 0.0;
		if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL) return 0.0;

		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		if (isResult) {
			decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
		}
		OrientationEn orientation = surr.getOrientation();
		double be = surr.getWinterBetaE();
		double bd = surr.getWinterBetaD();

		double value = BaseWindowData.getWinterAnglesFf(orientation, be, bd);
		return DMath.roundf(value, decPlaces);
	}

	static double getSummerFo(Surrounding surr, boolean isResult) {
		if (surr == null) return 0.0;
		if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL) return 0.0;

		int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
		if (isResult) decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);

		Project project = Globals.coreWorker.getActiveProject();
		RegionsEn region = project.getRegion();
		OrientationEn orientation = surr.getOrientation();
		double surralpha = surr.getSummerAlpha0();

		double value = BaseWindowData.getAnglesSummerFo(orientation, region, surralpha);
		return DMath.roundf(value, decPlaces);
	}

	/**
	 * Rounds with DMath.roundResult rather than the preference-based decimal places used by the
	 * other angle factors.
	 */
	static double getSummerFf(Surrounding surr, boolean isResult) {
		if (surr == null) return 0.0;
		if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL) return 0.0;

		OrientationEn orientation = surr.getOrientation();
		double be = surr.getSummerBetaE();
		double bd = surr.getSummerBetaD();

		double value = BaseWindowData.getAnglesSummerFf(orientation, be, bd);
		return DMath.roundResult(value, isResult);
	}

	/**
	 * Disabled shading gives 1.0. When both the element and the active project are existing
	 * buildings, a fixed factor is picked by shading category; otherwise Fo and Ff are multiplied
	 * unrounded, and only the product is rounded.
	 */
	public static double getSummerFs(Surrounding surrounding, boolean isResult) {
		if (surrounding.isConsiderShadings() == false) return 1.0;

		Project project = Globals.coreWorker.getActiveProject();
		if ((surrounding.isExistingBuilding()) && (project.isExistingBuilding())) {
			ExistingShadingEn shading = surrounding.getExBuildSumShading();
			double fs;
			if (shading == ExistingShadingEn.WITHOUT_SHADING) fs = 0.9;
			else if (shading == ExistingShadingEn.NORMAL_SHADING) fs = 0.8000000000000002;
			else fs = 0.7142857142857143;
			return DMath.roundResult(fs, isResult);
		}
		double fo = surrounding.getSummerFo(false);
		double ff = surrounding.getSummerFf(false);
		double fs = fo * ff;
		return DMath.roundResult(fs, isResult);
	}

	/**
	 * Same scheme as getSummerFs, but with winter categories and Fh added to the product, so the
	 * result is Fo × Ff × Fh rounded once.
	 */
	static double getWinterFs(Surrounding _surrounding, boolean _isResult) {
		if (_surrounding.isConsiderShadings() == false) return 1.0;

		Project proj = Globals.coreWorker.getActiveProject();
		if ((_surrounding.isExistingBuilding()) && (proj.isExistingBuilding())) {
			ExistingShadingEn shading = _surrounding.getExBuildWinShading();
			double fs;
			if (shading == ExistingShadingEn.WITHOUT_SHADING) fs = 0.9;
			else if (shading == ExistingShadingEn.NORMAL_SHADING) fs = 0.45;
			else fs = 0.27;
			return DMath.roundResult(fs, _isResult);
		}
		double fo = _surrounding.getWinterFo(false);
		double ff = _surrounding.getWinterFf(false);
		double fh = _surrounding.getWinterFh(false);
		double fs = fo * ff * fh;
		return DMath.roundResult(fs, _isResult);
	}


	/**
	 * Replaces the solution's layer list with a new list in reversed order; the old list object
	 * itself is not changed.
	 */
	public static void reverseSurroundingSolutionOrientation(SurroundingSolution _solution) {
		List<SurroundingMaterial> reversedList = new ArrayList<>();
		List<SurroundingMaterial> materials = _solution.getMaterialLst();
		int size = materials.size();
		for (int x = size - 1; x >= 0; x--) reversedList.add(materials.get(x));
		_solution.setMaterialLst(reversedList);
	}

	/**
	 * Returns true when no window outside the north quadrant has fsv × gt, rounded to 2 places,
	 * above 0.15; with no windows it returns true. For example, 0.5 × 0.35 = 0.175 rounds to 0.18
	 * and fails, while 0.154 rounds to 0.15 and passes.
	 */
	public static boolean allWindowGtmaxLess015(Unit aUnit) {
		boolean check5percArea = true;
		if (AddonsKernel.getCalculationMethod(aUnit) == CalculationModelEn.eNZEB) check5percArea = false;
		for (Window window : aUnit.getWindows()) {
			double fsv = window.getFsv(false);
			double gt = window.getGt(true);
			double gtFoFf = DMath.roundf(fsv * gt, 2);
			if (!window.isNorthQuadrant()) {
				if (gtFoFf > 0.15) {
					// Outside eNZEB a failing window is tolerated when its area ratio is at most
					// 0.05; under eNZEB the 5% exception never applies.
					if ((!check5percArea) || (!(aUnit.getAenvOverApav(window.getAreaElementName()) <= 0.05))) return false;
				}
			}
		}
		return true;
	}

}
