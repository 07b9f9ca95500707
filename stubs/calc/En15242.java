/*
 * Part of the calculation server stand-in (CalcServer), command 1: the EN 15242 air flows of a
 * unit, from the JSON that VentilationKernel sends, with the formulas and constants of the
 * program's (unused) InternalVentilationKernel: facade Cp by facade part and shielding, duct Cp by
 * roof inclination, window (by class), blind box, n50, fixed and self-regulating openings' flows,
 * passive ducts, the internal pressure that balances the flows, the rph from the inflows, the
 * ventilators' power from their pressure and yield (or a specific power per m3/h) and the heat
 * recovery. Bathroom windows of existing dwellings (CanUseBathroomWindows) count as fixed openings
 * of up to MaxAreaForBathroomWindow cm2 each, as much of them as the target rph needs. Services
 * units (IsRecs) are computed as a whole the same way: the per-space data (Spaces,
 * WindowsInSpacesWithMechanicalVentilation) is not used.
 */
package calc;

import net.dalranor.mproj.ventilation.den.BuildShieldingEn;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.FacadePartEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class En15242 {

	/** Internal air density at 18 ºC (kg/m3). */
	private static final double RAR_INT = 345.443 / (273.15 + 18);
	/** Window and door flow at 100 Pa per m2, for no class and classes 1 to 4 (m3/h). */
	private static final double[] WINDOW_M = {100, 50, 27, 9, 3};

	private final JSONObject mIn;
	private final double mVolume, mCeiling, mFloors;
	private final int mFacades;
	private final boolean mMeasuredN50, mAllowBlindBoxAndFrame2;
	private final JSONArray mDucts, mVentilators;
	private final double mRarExt, mWindVelocity;
	private FacadePartEn mFacadePart = FacadePartEn.LOW;
	private BuildShieldingEn mShielding = BuildShieldingEn.OPEN;

	// state of one balance: mechanical systems on, fixed openings area (cm2), internal pressure (Pa)
	private boolean mMechanical;
	private double mFixedOpenings;
	private double mPInternal;

	En15242(JSONObject aIn) {
		mIn = aIn;
		mVolume = num(aIn, "UnitVolume");
		mCeiling = num(aIn, "UnitCeiling");
		mFloors = num(aIn, "UnitNumberFloors");
		mFacades = (int) num(aIn, "NumberExposedFacades");
		mMeasuredN50 = bool(aIn, "WasMeasuredN50", false);
		// the verification of the minimum (lower-case key) leaves out blind boxes and classes 0-2
		mAllowBlindBoxAndFrame2 = bool(aIn, "allowBlindBoxAndFrame2", bool(aIn, "AllowBlindBoxAndFrame2", true));
		mDucts = aIn.containsKey("Ducts") ? (JSONArray) aIn.get("Ducts") : new JSONArray();
		mVentilators = aIn.containsKey("Ventilators") ? (JSONArray) aIn.get("Ventilators") : new JSONArray();
		mRarExt = 345.443 / (273.15 + num(aIn, "externalTemperature"));
		updateFacadeAndShielding();
		mWindVelocity = windVelocity();
	}

	JSONObject resolve() {
		boolean mechanical = bool(mIn, "mayUseMechanicalSystems", true);
		double fixed = num(mIn, "FixedOpeningsArea");
		double bathWith = bathroomArea(true, fixed);
		double bathWithout = bathroomArea(false, fixed);
		double bathUsed = mechanical ? bathWith : bathWithout;
		double flow = rph(mechanical, fixed + bathUsed) * mVolume;
		double flowOn = rph(true, fixed + bathWith) * mVolume;
		double flowOff = rph(false, fixed + bathWithout) * mVolume;
		double insufflation = mechanicalFlow(mechanical, false);
		double power = ventilatorsPower();

		JSONObject out = new JSONObject();
		out.put("calculationRph", mVolume > 0 ? flow / mVolume : 0.0);
		out.put("calculationFlow", flow);
		out.put("extractionFlow", 0 - mechanicalFlow(mechanical, true));
		out.put("insufflationFlow", insufflation);
		out.put("ventilatorsPower", power);
		out.put("ventilatorsEnergyUse", power * num(mIn, "VentilatorsWorkingHours") * 365);
		out.put("heatRecovery", heatRecovery(flowOn));
		out.put("mechanicalInfiltrationFlow", flow - insufflation);
		out.put("shielding", mShielding.toValue());
		out.put("facadePart", mFacadePart.toValue());
		out.put("flowWithVentilators", flowOn);
		out.put("flowWithoutVentilators", flowOff);
		out.put("recsVentilatorsOffCalculationFlow", flowOff);
		if (bool(mIn, "CanUseBathroomWindows", false)) {
			out.put("bathRoomWindowAreaUsedWithVentilators", bathWith);
			out.put("bathRoomWindowAreaUsedWithoutVentilators", bathWithout);
		}
		return out;
	}

	/** Bathroom window area (cm2) added to the fixed openings so that the rph reaches its target. */
	private double bathroomArea(boolean aMechanical, double aFixed) {
		double max = num(mIn, "NumberBathroomWindows") * num(mIn, "MaxAreaForBathroomWindow");
		double target = num(mIn, "BathroomWindowRphTargetValue");
		if (!bool(mIn, "CanUseBathroomWindows", false) || max <= 0 || rph(aMechanical, aFixed) >= target)
			return 0;
		if (rph(aMechanical, aFixed + max) <= target)
			return max;
		double low = 0, high = max;
		while (high - low > 0.5) {
			double mid = (low + high) / 2;
			if (rph(aMechanical, aFixed + mid) < target)
				low = mid;
			else
				high = mid;
		}
		return high;
	}

	/** Air changes per hour from the inflows, at the internal pressure that balances the flows. */
	private double rph(boolean aMechanical, double aFixedOpenings) {
		mMechanical = aMechanical;
		mFixedOpenings = aFixedOpenings;
		balance();
		double total = 0;
		for (Object duct : mDucts)
			total += Math.max(0, ductFlow((JSONObject) duct));
		for (double z : new double[] {0.25, 0.75}) {
			total += Math.max(0, openingsFlow(z, true));
			total += Math.max(0, openingsFlow(z, false));
		}
		total += mechanicalFlow(aMechanical, false);
		return mVolume > 0 ? total / mVolume : 0;
	}

	/** Sum of the extraction (or supply) ventilators' flows, 0 when they are not used (m3/h). */
	private double mechanicalFlow(boolean aMechanical, boolean aExtraction) {
		double total = 0;
		if (aMechanical)
			for (Object v : mVentilators)
				if (bool((JSONObject) v, "IsExtraction", true) == aExtraction)
					total += num((JSONObject) v, "Flow");
		return total;
	}

	/** Flow balance of the unit at the current internal pressure (m3/h, positive: inflow). */
	private double residual() {
		double res = 0;
		for (double z : new double[] {0.25, 0.75})
			res += openingsFlow(z, true) + openingsFlow(z, false);
		for (Object duct : mDucts)
			res += ductFlow((JSONObject) duct);
		return res - mechanicalFlow(mMechanical, true) + mechanicalFlow(mMechanical, false);
	}

	/** Finds the internal pressure that balances the flows: brackets it, then bisects. */
	private void balance() {
		double pa = -5, pb = 5, step = 2;
		mPInternal = pa;
		double ra = residual();
		mPInternal = pb;
		double rb = residual();
		if (ra == rb)
			return; // the flows do not depend on the internal pressure
		for (int n = 0; (ra < 0 || rb > 0) && n < 26; n++, step *= 2) {
			if (rb > 0) {
				pa = pb;
				ra = rb;
				pb += step;
				mPInternal = pb;
				rb = residual();
			} else {
				pb = pa;
				rb = ra;
				pa -= step;
				mPInternal = pa;
				ra = residual();
			}
		}
		mPInternal = (pa + pb) / 2;
		double rc = residual();
		for (int n = 0; Math.abs(rc) > 0.01 && n < 200; n++) {
			if (rc > 0)
				pa = mPInternal;
			else
				pb = mPInternal;
			mPInternal = (pa + pb) / 2;
			rc = residual();
		}
	}

	/**
	 * Flow through the openings of one side (windward, N, or leeward, S) at the height aZ (a
	 * fraction of the unit's height): windows, blind boxes, fixed and self-regulating openings,
	 * or the measured n50 (m3/h, positive: inflow). The leakage is split over the exposed facades
	 * and the two sides; one exposed facade has no leeward side.
	 */
	private double openingsFlow(double aZ, boolean aWindward) {
		if (mFacades == 1 && !aWindward)
			return 0;
		double dp = windPressure(facadeCp(mFacadePart, aWindward)) - mPInternal + stackPressure(aZ * mCeiling * mFloors);
		double adp = Math.abs(dp);
		double share = 2.0 * mFacades;
		double total = mFixedOpenings * 0.281 / share * Math.sqrt(adp);
		total += selfRegulating(num(mIn, "A2RegOpeningsFlow") / share, 2, adp);
		total += selfRegulating(num(mIn, "A10RegOpeningsFlow") / share, 10, adp);
		total += selfRegulating(num(mIn, "A20RegOpeningsFlow") / share, 20, adp);
		if (mMeasuredN50) {
			total += num(mIn, "N50") * mVolume / Math.pow(50, 0.67) / share * Math.pow(adp, 0.67);
		} else {
			double cwin = 0;
			for (int c = mAllowBlindBoxAndFrame2 ? 0 : 3; c <= 4; c++)
				cwin += WINDOW_M[c] * num(mIn, "WindowAndDoorClass" + c + "Area");
			total += cwin / Math.pow(100, 0.67) / share * Math.pow(adp, 0.67);
			if (mAllowBlindBoxAndFrame2) {
				total += num(mIn, "WindowAreaShutterBoxLowPermeable") * 0.7 / share * Math.pow(adp, 0.67);
				total += num(mIn, "WindowAreaShutterBoxHighPermeable") * 7 / share * Math.sqrt(adp);
			}
		}
		return dp < 0 ? -total : total;
	}

	/** A self-regulating opening of nominal flow aFlow at aNominal Pa, at the pressure aDp. */
	private static double selfRegulating(double aFlow, double aNominal, double aDp) {
		if (aFlow <= 0)
			return 0;
		if (aDp < aNominal)
			return Math.sqrt(aDp / aNominal) * aFlow;
		return (1 + (aDp - aNominal) * 0.5 / (100 - aNominal)) * aFlow;
	}

	/** Flow of one passive duct line (times its number of equal ducts), positive: inflow. */
	private double ductFlow(JSONObject aDuct) {
		boolean extraction = bool(aDuct, "IsExtraction", true);
		double height = num(aDuct, "DuctHeight");
		double c;
		switch (DuctPressureLossEn.fromValue((int) num(aDuct, "PressureLoss"))) {
		case LOW:
			c = 113 / Math.sqrt(2.03 + 0.14 * Math.abs(height));
			break;
		case MEDIUM:
			c = 44.2 / Math.sqrt(1.93 + 0.14 * Math.abs(height));
			break;
		default:
			c = 28.3 / Math.sqrt(3.46 + 0.21 * Math.abs(height));
		}
		c *= num(aDuct, "NumberEquals");
		double cp;
		if (extraction)
			cp = roofCp(RoofInclinationEn.fromValue((int) num(aDuct, "RoofInclination") + 1));
		else
			cp = (facadeCp(mFacadePart, true) + facadeCp(mFacadePart, false)) / 2;
		double z = extraction ? height + mCeiling * mFloors : -height;
		double dp = windPressure(cp) - mPInternal + stackPressure(z);
		double flow = c * Math.sqrt(Math.abs(dp));
		return dp < 0 ? -flow : flow;
	}

	private double windPressure(double aCp) {
		return aCp * 0.5 * mWindVelocity * mWindVelocity * mRarExt;
	}

	/** Stack pressure at the height aZ, zero at the highest opening or duct outlet. */
	private double stackPressure(double aZ) {
		double zmax = 0.75 * mCeiling * Math.max(1, mFloors);
		for (Object duct : mDucts)
			zmax = Math.max(zmax, num((JSONObject) duct, "DuctHeight") + mCeiling * Math.max(1, mFloors));
		return -(aZ - zmax) * (mRarExt - RAR_INT) * 9.81;
	}

	/** Cp of the windward (N) or leeward (S) facade. */
	private double facadeCp(FacadePartEn aPart, boolean aWindward) {
		if (aWindward) {
			if (aPart == FacadePartEn.HIGH)
				return 0.8;
			if (aPart == FacadePartEn.MEDIUM)
				return shielded(0.65, 0.45, 0.25);
			return shielded(0.5, 0.25, 0.05);
		}
		if (aPart == FacadePartEn.HIGH)
			return -0.7;
		return shielded(-0.7, -0.5, -0.3);
	}

	/** Cp at the outlet of an extraction duct. */
	private double roofCp(RoofInclinationEn aRoof) {
		if (aRoof == RoofInclinationEn.LOW)
			return shielded(-0.7, -0.6, -0.5);
		if (aRoof == RoofInclinationEn.MEDIUM)
			return shielded(-0.6, -0.5, -0.4);
		return -0.2;
	}

	private double shielded(double aOpen, double aNormal, double aShielded) {
		if (mShielding == BuildShieldingEn.OPEN)
			return aOpen;
		return mShielding == BuildShieldingEn.NORMAL ? aNormal : aShielded;
	}

	/** Facade part from the height of the unit's top; shielding from the obstacles around. */
	private void updateFacadeAndShielding() {
		double top = num(mIn, "UnitHeight") + mCeiling;
		if (top > 50)
			mFacadePart = FacadePartEn.HIGH;
		else if (top > 15)
			mFacadePart = FacadePartEn.MEDIUM;
		if (!bool(mIn, "ExistsObstacles", false) || mFacadePart == FacadePartEn.HIGH)
			return;
		double building = num(mIn, "BuildingTotalHeight");
		double obstacle = num(mIn, "ObstaclesHeight");
		double rel = obstacle > 0 ? num(mIn, "DistanceToObstacles") / obstacle : 0;
		double needed = mFacadePart == FacadePartEn.LOW ? 0.5 * Math.min(building, 15)
				: 15 + 0.5 * Math.min(building - 15, 35);
		if (obstacle >= needed)
			mShielding = rel > 4 ? BuildShieldingEn.OPEN : rel >= 1.5 ? BuildShieldingEn.NORMAL : BuildShieldingEn.SHIELDED;
	}

	/** Wind velocity at the building's height (m/s), by terrain roughness and region. */
	private double windVelocity() {
		double alpha = 0.2, zu = 400;
		int roughness = (int) num(mIn, "TerrainRoughness");
		if (roughness == 1) {
			alpha = 0.4;
			zu = 550;
		} else if (roughness == 2) {
			alpha = 0.3;
			zu = 480;
		}
		double height = num(mIn, "BuildingTotalHeight");
		if (!bool(mIn, "IsDefaultWindVelocity", true)) {
			double v10 = num(mIn, "WindVelocity10MSet");
			double vref = Math.max(0, v10 / Math.pow(10 / zu, alpha));
			return Math.max(v10, vref * Math.pow(height / zu, alpha));
		}
		double vref = num(mIn, "TerrainRegion") == 2 ? 12.6 : 11.5;
		return Math.max(3.6, vref * Math.pow(height / zu, alpha));
	}

	/**
	 * Electrical power of the ventilators (kW): flow times pressure over yield when the pressure
	 * is known (at most 20 Pa in hybrid systems), else a specific power per m3/h (0.3 W, 0.32 W in
	 * existing buildings before the Jul-2021 rules, 0.03 W in hybrid systems).
	 */
	private double ventilatorsPower() {
		boolean hybrid = bool(mIn, "HasHybridVentilation", false);
		double specific = 0.3;
		if (bool(mIn, "IsExistingBuilding", false) && !bool(mIn, "VentilatorConsumptionJuly2021", false))
			specific = 0.32;
		if (hybrid)
			specific = 0.03;
		double power = 0;
		for (Object o : mVentilators) {
			JSONObject v = (JSONObject) o;
			if (bool(v, "KnowPressure", false)) {
				double pressure = hybrid ? Math.min(20, num(v, "Pressure")) : num(v, "Pressure");
				power += num(v, "Flow") / 3600 * pressure / num(v, "Yield") / 1000;
			} else {
				power += specific * num(v, "Flow") / 1000;
			}
		}
		return power;
	}

	/** Share of the air change flow that goes through heat recovery (0-1). */
	private double heatRecovery(double aFlow) {
		double supply = 0, recovered = 0;
		for (Object o : mVentilators) {
			JSONObject v = (JSONObject) o;
			if (!bool(v, "IsExtraction", true)) {
				supply += num(v, "Flow");
				if (bool(v, "HasHeatRecovery", false))
					recovered += num(v, "Flow") * num(v, "HeatRecoveryYield");
			}
		}
		return supply == 0 || aFlow <= 0 ? 0 : recovered / aFlow;
	}

	private static double num(JSONObject aObj, String aKey) {
		Object v = aObj.get(aKey);
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	private static boolean bool(JSONObject aObj, String aKey, boolean aDefault) {
		Object v = aObj.get(aKey);
		return v == null ? aDefault : (Boolean) v;
	}
}
