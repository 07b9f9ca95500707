/*
 * Computes limit values for a building unit and sets them beside the unit's calculated energy
 * indicators. getRehIndicators and getRecsIndicators follow the same steps: refresh the unit's
 * ventilation, build the calculator's sheets or results for the unit, read the calculated values,
 * and fill a result object with each value, its limit and rounded ratios, using the limit helpers
 * below. The other static methods map a ZoneConfig, together with a SurroundingConfig or
 * WindowConfig, to a maximum U-value or solar factor. They do this through nested branches on
 * calculation model, process type, region, unit type, winter or summer zone, inertia and
 * orientation. A result of -1 means no limit applies, and every result field starts at -1 or an
 * empty string until it is set.
 */
package net.dalranor.mproj.project.calc;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.legis.Portaria2972019.OperationTypeEn;
import net.dalranor.mproj.envelope.EnvelopeKernel;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingKernel.SurroundingConfig;
import net.dalranor.mproj.envelope.SurroundingKernel.ZoneConfig;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowData.WindowConfig;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.utils.DMath;

public class DL118Limits {
	
	/**
	 * Holds one unit's needs, their computed counterparts, the limits and the rounded ratios that
	 * getRehIndicators fills in. Every numeric field starts at -1, so a consumer can tell a value
	 * that was never set, such as mErenAffectedMin outside the NZEB limit on pre-Jul-2021 models.
	 */
	public static class RehIndicatorLimits {
		/**
		 * mNi and mNic come from sheet E through getNi and getNic. Likewise, the Nv pair comes
		 * from sheet F and the Nt pair from sheet G.
		 */
		public double mNic = -1;
		public double mNicLimit = -1;
		public double mNi = -1;
		public double mNicNiRel = -1;
		public double mNicNiRelLimit = -1;
		
		public double mNvc = -1;
		public double mNv = -1;
		public double mNvcLimit = -1;
		public double mNvcNvRel = -1;
		public double mNvcNvRelLimit = -1;

		public double mNtc = -1;
		public double mNtcLimit = -1;
		public double mNt = -1;
		
		/**
		 * From Jul-2021 models this is a fraction over the HW systems; before that it is the
		 * absolute renewable total. Both are rounded to two decimals.
		 */
		public double mErenAffected = -1;
		public double mErenAffectedMin = -1;
		
		public double mNtcNtRel = -1;
		public double mNtcNtRelLimit = -1;
		
		/**
		 * Class letters from ProjectData.getFractionClass. They stay empty until getRehIndicators
		 * sets them, and mClasseLimit becomes F when the ratio limit is not positive.
		 */
		public String mClasse = "";
		public String mClasseLimit = "";
	}
	
	/**
	 * Holds the indices and limits that getRecsIndicators reads from the calculator's RECS
	 * results. Each value is rounded to two decimals except mRencs, and fields start at -1 until
	 * set.
	 */
	public static class RecsIndicatorLimits {
		public double mIeesCalc = -1;	// Valor calculado
		/**
		 * From Jul-2021 models getRecsIndicators replaces this with mIeesFossil. mIeesIeesRefRel
		 * is built from this field, not from mIeesCalc.
		 */
		public double mIeesVer = -1;	// Valor para verificar o limite
		/**
		 * Divisor for both mIeesVer and mIeesLimit when the two IEEs ratios are formed.
		 */
		public double mIeesRef = -1;
		public double mIeesLimit = -1;
		public double mIeesIeesRefRel = -1;
		public double mIeesIeesRefRelLimit = -1;

		public double mIeet = -1;
		public double mIeetRef = -1;
		
		public double mIeeRen = -1;

		public double mIeesFossil = -1;
		
		public double mIee = -1;
		public double mIeeRef = -1;

		public double mR = -1;			// Valor calculado
		public double mRLimit = -1;		// Limite máximo
		
		public String mClasse = "";
		public String mClasseLimit = "";
		
		/**
		 * Stored unrounded. mRencsMin stays -1 unless mRencs is positive, the model is Jul-2021 or
		 * later and the process is NEW, in which case it is 0.5.
		 */
		public double mRencs = -1;
		public double mRencsMin = -1;
	}

	/**
	 * Rebuilds the REH sheets for the unit on the shared project calculator, then reads sheets G,
	 * F and E from it. The sheet getters take no unit, so they must follow createREHSheets for
	 * this unit. Limits come from getMaxNic, getMaxNvc and getNtcLimit for the unit's zone config.
	 * Every ratio is rounded to two decimals.
	 */
	public static RehIndicatorLimits getRehIndicators(Unit aUnit) {
		RehIndicatorLimits out = new RehIndicatorLimits();
		
		ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
		Ventilation vent = aUnit.getVentilation();
		// Runs before createREHSheets, so any sheet that reads the unit's ventilation sees
		// refreshed results.
		vent.updateResults();
		
		calculator.createREHSheets(aUnit);
		ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
		
		SheetG sheetg = calculator.getSheetG();
		
		out.mNt = sheetg.getNt(true);
		out.mNtc = sheetg.getNtc(true);
		out.mNtcNtRel = out.mNt / out.mNtc;

		boolean isJuly2021 = false;
		CalculationModelEn calculationModel = AddonsKernel.getCalculationMethod(aUnit);
		// Compares toValue() rather than testing equality, so every model ordered after eJUL_2021
		// also takes the Jul-2021 path.
		if (calculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
			isJuly2021 = true;
		}		
		
		if (isJuly2021) {
			// fraction of the total: total erenInternalUseSystems / total number of HW systems
			boolean isAfterSep2021 = true;
			// Only eJUL_2021 itself passes false to getTotalErenInternalUseSystems; every later
			// model passes true.
			if (calculationModel == CalculationModelEn.eJUL_2021) isAfterSep2021 = false;
			// Divides the renewable total by the number of HW systems to get a fraction. For
			// example, 1.5 over 2 systems stores 0.75.
			double value = sheetg.getTotalErenInternalUseSystems(isAfterSep2021) / sheetg.getTotalHwSystems();
			out.mErenAffected = DMath.roundf(value, 2);
			// Only NEW processes get a minimum of 0.5. Other processes get -1, meaning no minimum.
			if (zconf.mProcessType == ProcessTypeEn.NEW) {
				out.mErenAffectedMin = 0.5;
			} else {
				out.mErenAffectedMin = -1;
			}
		} else {
			// total erenInternalUseSystems
			out.mErenAffected = DMath.roundf(sheetg.getTotalErenInternalUseSystems(false), 2);
			// Before Jul-2021 a minimum is set only under the NZEB limit, from the mNtc already
			// read from sheet G. For example, Ntc 40 and a renewable total of 10 give 25.
			// Otherwise the field keeps its initial -1.
			if (ProjectData.isNZEBLimit(zconf)) {
				out.mErenAffectedMin = DMath.roundf(getMinErenNzebREH(out.mNtc, out.mErenAffected), 2);
			}
		}
		
		SheetF sheetf = calculator.getSheetF();
		
		out.mNv = sheetf.getNv(true);
		out.mNvc = sheetf.getNvc(true);
		// Rounded to two decimals. For example, Nvc 12.3 over Nv 15 gives 0.82.
		out.mNvcNvRel = DMath.roundf( out.mNvc / out.mNv , 2);

		SheetE sheete = calculator.getSheetE();
		
		out.mNi = sheete.getNi(true);
		out.mNic = sheete.getNic(true);
		out.mNicNiRel = DMath.roundf( out.mNic / out.mNi, 2);
		
		// Each limit needs the need read above, so these calls must follow the sheet reads. Each
		// limit can be -1 for no limit.
		out.mNicLimit = getMaxNic(zconf, out.mNi);
		out.mNvcLimit = getMaxNvc( zconf, out.mNv);
		out.mNtcLimit = getNtcLimit(zconf, out.mNt);
		// Sets mNtc over mNt as the ratio used for mClasse, replacing the value assigned just
		// after sheet G was read.
		out.mNtcNtRel = DMath.roundf( out.mNtc / out.mNt, 2);
		
		// A -1 limit gives a negative ratio limit; for example, -1 over Ni 50 gives -0.02. The
		// class-limit check below uses that sign.
		out.mNicNiRelLimit = DMath.roundf( out.mNicLimit / out.mNi, 2);
		out.mNvcNvRelLimit = DMath.roundf( out.mNvcLimit / out.mNv, 2);
		out.mNtcNtRelLimit = DMath.roundf( out.mNtcLimit / out.mNt, 2);
		
		out.mClasse = ProjectData.getFractionClass( out.mNtcNtRel );
		
		// A ratio limit that is not positive, as produced by a -1 Ntc limit, gives class F instead
		// of a call to getFractionClass.
		if (out.mNtcNtRelLimit > 0) {
			out.mClasseLimit = ProjectData.getFractionClass( out.mNtcNtRelLimit );
		} else {
			out.mClasseLimit = "F";
		}
		
		return out;
	}
	
	/**
	 * Follows the same order as getRehIndicators: ventilation refresh, then createRECSSheets on
	 * the shared calculator, then getRecsResults. getRecsResults takes no unit, so it must come
	 * after the results are built for this unit. Every index is rounded to two decimals before it
	 * is stored or divided. Both the class and the class limit come from
	 * BaseCalculations.getClasse.
	 */
	public static RecsIndicatorLimits getRecsIndicators(Unit aUnit) {
		RecsIndicatorLimits out = new RecsIndicatorLimits();
		ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
		Ventilation vent = aUnit.getVentilation();
		vent.updateResults();
		
		calculator.createRECSSheets(aUnit);
		ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
		
		BaseCalculations results = calculator.getRecsResults();
		
		out.mIeesCalc = DMath.roundf(results.getIEEs(), 2);
		out.mIeesVer = DMath.roundf(results.getVerificationIEEs(), 2);
		
		out.mIeesRef = DMath.roundf(results.getIEEsref(), 2);
		
		out.mIeet = DMath.roundf( results.getIEEt(), 2);
		out.mIeetRef = DMath.roundf(results.getIEEtref(), 2);
		
		out.mIeeRen = DMath.roundf( results.getIEEren() , 2);

		out.mIee = DMath.roundf( results.getIEE(), 2);
		out.mIeeRef = DMath.roundf(results.getIEEref(), 2);
		
		out.mR = DMath.roundf( results.getR(), 2);
		out.mClasse = BaseCalculations.getClasse( out.mR );
		
		// From Jul-2021 on, the fossil part of IEEs is the value verified against the limit
		out.mIeesFossil = DMath.roundf( results.getIEEsFossil(), 2);
		// This reads the model from the zone config. The swap must come before the ratio below,
		// which divides mIeesVer by mIeesRef; for example, a fossil value of 80 over a reference
		// of 100 gives 0.8.
		if (zconf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue() ) {
			out.mIeesVer  = out.mIeesFossil;
		}
		// getRecsIEEsLimit returns -1 for EXISTENT, and for BIG_REMODELIG before Jul-2021, which
		// makes the ratio limit negative.
		out.mIeesLimit = getRecsIEEsLimit(zconf, out.mIeesRef);
		out.mIeesIeesRefRel = DMath.roundf( out.mIeesVer / out.mIeesRef, 2);
		out.mIeesIeesRefRelLimit = DMath.roundf( out.mIeesLimit / out.mIeesRef, 2);
		
		// The R limit depends only on process type and model. For example, a NEW eJUL_2021 zone
		// gets 0.75, which getClasse then turns into the limit class.
		out.mRLimit = getRecsRLimit( zconf );
		out.mClasseLimit = BaseCalculations.getClasse( out.mRLimit );
		
		out.mRencs = results.getRencs();
		
		out.mRencsMin = -1.0;
		// All three conditions must hold for the 0.5 minimum; in any other case the preset -1
		// stays.
		if (out.mRencs > 0) {
			if  (zconf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue() ) {
				if (zconf.mProcessType == ProcessTypeEn.NEW) {
					out.mRencsMin = 0.5;
				} 
			}
		}
		
		return out;
	}
	
	/*
	 * Surroundings
	 */
	/**
	 * Obtains a surrounding's maximum U-value
	 * @param aUnit -
	 * @param aElement -
	 * @return Returns the max value, or an negative if can be unlimited
	 */
	public static double getSurroundingMaxU(Unit aUnit, Surrounding aElement) {
		return EnvelopeKernel.getMaxUValue(aElement);
	}
	
	/**
	 * Returns -1 for doors, soil-contact elements, EXISTENT processes and unchanged elements of a
	 * BIG_REMODELIG. Otherwise it picks a three-entry row by unit type, calculation model, region,
	 * place type, element type and boundary, and returns the entry for the winter zone. When no
	 * branch assigns a row, values stays {0,0,0} and 0 is returned.
	 */
	public static double getSurroundingMaxU_2(
			ZoneConfig _zoneConfig,
			SurroundingConfig _surrConfig ) {
		// Boundaries
		boolean external = false;
		boolean highBtr = false;
		
		// A negative btr marks an external boundary and one above 0.7 a high-btr boundary. A btr
		// from 0 to 0.7 sets neither flag.
		if (_surrConfig.m_btrValue < 0) external = true;
		if (_surrConfig.m_btrValue > 0.7 ) highBtr = true;
		
		// Doors and elements with soil require unlimited U
		if (_surrConfig.m_surroundingType == SurroundingTypeEn.DOOR ||
				_surrConfig.m_withSoilElement) {
			return -1;
		}
		
		// Unchanged Surroundings require unlimited U
		if ( _zoneConfig.mProcessType == ProcessTypeEn.EXISTENT ||
				(_zoneConfig.mProcessType == ProcessTypeEn.BIG_REMODELIG && !_surrConfig.m_isChanged) ) {
			return -1;
		}
		
		// I1 uses index 0 and I2 index 1. Any other winter zone string uses index 2.
		int index;
		if (_zoneConfig.mWinterZone.equals("I1")) {
			index = 0;
		} else if (_zoneConfig.mWinterZone.equals("I2")) {
			index = 1;
		} else {
			index = 2;
		}
		
		double[] values = {0,0,0};
		
		if ( _zoneConfig.mUnitType == UnitTypeEn.ESSC) {
			
			// In ESSC units any positive btr means no limit. Only btr at or below 0 reaches the
			// rows below, so highBtr is never true past this point.
			if (_surrConfig.m_btrValue > 0 ) {
				return -1;
			}
			
			// For eDEC_2013 only an external boundary gets a row; a btr of exactly 0 returns -1.
			if ( _zoneConfig.mCalculationModel == CalculationModelEn.eDEC_2013) {
				// ESSC-DEC
				if (external || highBtr) {
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						values = new double[] {1.75, 1.6, 1.45};
					} else {
						values = new double[] {1.25, 1.0, 0.9};
					}
				} else {
					return -1;
				}
			} else if (_zoneConfig.mCalculationModel.toValue() < CalculationModelEn.eJUL_2021.toValue() ) {
				// ESSC < Jul-2021
				if (_zoneConfig.mRegion == RegionsEn.PC) {
					// Between eDEC_2013 and Jul-2021 the ESSC row depends on region, not boundary.
					// PC and M have their own rows, and any other region uses the eDEC_2013
					// external rows.
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						values = new double[] {0.7, 0.6, 0.5};
					} else {
						values = new double[] {0.5, 0.45, 0.4};
					}
				} else if (_zoneConfig.mRegion == RegionsEn.M) {
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						values = new double[] {1.4, 0.9, 0.5};
					} else {
						values = new double[] {0.8, 0.6, 0.4};
					}
				} else {
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						values = new double[] {1.75, 1.6, 1.45};
					} else {
						values = new double[] {1.25, 1.0, 0.9};
					}
				}
			} else if (_zoneConfig.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue() ) {
				// Key;Beam;Column or other surroundings, external or high btr
				if (external || highBtr) {
					// From Jul-2021 an ESSC element with btr 0 gets no row and returns 0. An
					// external BLIND_BOX, COLUMN or BEAM gets 0.9 in every zone.
					if ((_surrConfig.m_surroundingType == SurroundingTypeEn.BLIND_BOX) ||
							(_surrConfig.m_surroundingType == SurroundingTypeEn.COLUMN) ||
							(_surrConfig.m_surroundingType == SurroundingTypeEn.BEAM)) {
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							if (external) {
								values = new double[] {0.9, 0.9, 0.9};
							} else {
								values = new double[] {1.75, 1.6, 1.45};
							}
						} else {
							if (external) {
								values = new double[] {0.9, 0.9, 0.9};
							} else {
								values = new double[] {1.25, 1.0, 0.9};
							}
						}
					} else {
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							values = new double[] {0.7, 0.6, 0.5};
						} else {
							values = new double[] {0.5, 0.45, 0.4};
						}
					}
				}
			}
			
		} else {
			if (_zoneConfig.mCalculationModel == CalculationModelEn.eDEC_2013) {
				// REH-DEC
				if ((_surrConfig.m_surroundingType == SurroundingTypeEn.BLIND_BOX) ||
						(_surrConfig.m_surroundingType == SurroundingTypeEn.COLUMN) ||
						(_surrConfig.m_surroundingType == SurroundingTypeEn.BEAM)) {
					// Keys, beams or columns
					if (_surrConfig.m_associatedSurroundingUValue > 0) {
						// Caps the element at twice the associated element's U, never below 0.9,
						// then clips it per zone by the boundary row. For example, an associated U
						// of 0.6 gives 1.2; for a non-vertical external element that stays 1.2 in
						// I1 and becomes 1.0 in I2 and 0.9 in I3.
						double vmax = 2 * _surrConfig.m_associatedSurroundingUValue;
						if (vmax < 0.9) {
							vmax = 0.9;
						}
						
						double v1 = vmax;
						double v2 = vmax;
						double v3 = vmax;
						
						if (external || highBtr) {
							if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
								if (v1 > 1.75) v1 = 1.75;
								if (v2 > 1.6)  v2 = 1.6;
								if (v3 > 1.45) v3 = 1.45;
								
								values = new double[] {v1, v2, v3};
								
							} else {
								if (v1 > 1.25) v1 = 1.25;
								if (v2 > 1.0)  v2 = 1.0;
								if (v3 > 0.9)  v3 = 0.9;
								
								values = new double[] {v1, v2, v3};
							}
						} else if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							if (v1 > 2.0) v1 = 2.0;
							if (v2 > 2.0) v2 = 2.0;
							if (v3 > 1.9) v3 = 1.9;
							
							values = new double[] {v1, v2, v3};
						} else {
							if (v1 > 1.65) v1 = 1.65;
							if (v2 > 1.3)  v2 = 1.3;
							if (v3 > 1.2)  v3 = 1.2;
							
							values = new double[] {v1, v2, v3};
						}
							
					} else {
						// Without a positive associated U there is nothing to double, so these
						// elements get no limit.
						return -1;
					}
					
				} else {
					// Other surroundings
					if (external || highBtr) {
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							values = new double[] {1.75, 1.6, 1.45};
						} else {
							values = new double[] {1.25, 1.0, 0.9};
						}
					} else {
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							values = new double[] {2.0, 2.0, 1.9};
						} else {
							values = new double[] {1.65, 1.3, 1.2};
						}
					}
				}
			} else if (_zoneConfig.mCalculationModel.toValue() < CalculationModelEn.eJUL_2021.toValue() ) {
				// Key;Beam;Column; < Jul-2021
				if ( (_surrConfig.m_surroundingType == SurroundingTypeEn.BLIND_BOX) ||
						(_surrConfig.m_surroundingType == SurroundingTypeEn.COLUMN) ||
						(_surrConfig.m_surroundingType == SurroundingTypeEn.BEAM) ) {
					if (external || highBtr) {
						// An external or high-btr key, beam or column gets 0.9 in every winter
						// zone; the zone index is not used.
						return 0.9;
					} else {
						// The associated U is not tested for being positive here. A zero U gives 0
						// × 2, raised to the 0.9 floor in all three zones.
						double vmax = 2 * _surrConfig.m_associatedSurroundingUValue;
						if (vmax < 0.9) {
							vmax = 0.9;
						}
						
						double v1 = vmax;
						double v2 = vmax;
						double v3 = vmax;
						
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							if (v1 > 2.0) v1 = 2.0;
							if (v2 > 2.0) v2 = 2.0;
							if (v3 > 1.9) v3 = 1.9;
							
							values = new double[] {v1, v2, v3};
						} else {
							if (v1 > 1.65) v1 = 1.65;
							if (v2 > 1.3)  v2 = 1.3;
							if (v3 > 1.2)  v3 = 1.2;
							
							values = new double[] {v1, v2, v3};
						}
						
					}
				} else if (!external && !highBtr) {
					// Boundaries with btr from 0 to 0.7 use the same rows as the eDEC_2013
					// interior case.
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						values = new double[] {2.0, 2.0, 1.9};
					} else {
						values = new double[] {1.65, 1.3, 1.2};
					}
				} else if (_zoneConfig.mProcessType == ProcessTypeEn.BIG_REMODELIG &&
						_zoneConfig.mOperationType != OperationTypeEn.Type_NA) {
						
						// major remodeling
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							// A major remodeling, meaning BIG_REMODELIG with an operation type
							// other than Type_NA, uses rows by place type. A place type outside
							// the three listed keeps the zero row.
							values = new double[] {1.7, 1.5, 1.4};
						} else if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
							values = new double[] {0.8, 0.7, 0.6};
						} else if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
							values = new double[] {1.0, 0.9, 0.8};
						}
							
				} else if (_zoneConfig.mRegion == RegionsEn.PC) {
						// Reached only for external or high-btr boundaries outside a major
						// remodeling. A region other than PC, M or A keeps the zero row.
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							values = new double[] {0.5, 0.4, 0.35};
						} else {
							values = new double[] {0.4, 0.35, 0.30};
						}
						
				} else if (_zoneConfig.mRegion == RegionsEn.M) {
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							values = new double[] {0.7, 0.6, 0.45};
						} else {
							values = new double[] {0.45, 0.4, 0.35};
						}
	
				} else if (_zoneConfig.mRegion == RegionsEn.A) {
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							values = new double[] {1.75, 1.6, 1.45};
						} else {
							values = new double[] {1.25, 1.0, 0.9};
						}
				}
					
			} else if (_zoneConfig.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue() ) {
				if ( (_surrConfig.m_surroundingType == SurroundingTypeEn.BLIND_BOX) ||
						(_surrConfig.m_surroundingType == SurroundingTypeEn.COLUMN) ||
						(_surrConfig.m_surroundingType == SurroundingTypeEn.BEAM) ) {
					// Key;Beam;Column; >= Jul-2021
					if (_zoneConfig.mRegion == RegionsEn.PC || _zoneConfig.mRegion == RegionsEn.M) {
						// For PC and M an external key, beam or column returns 0.9 in any zone,
						// while a high btr uses the tighter boundary rows.
						if (external) {
							return 0.9;
						}
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							if (highBtr) {
								values = new double[] {1.75, 1.6, 1.45};
							} else {
								values = new double[] {2.0, 2.0, 1.9};
							}
						} else {
							if (highBtr) {
								values = new double[] {1.25, 1.0, 0.9};
							} else {
								values = new double[] {1.65, 1.3, 1.2};
							}
						}
						
					} else if (_zoneConfig.mRegion == RegionsEn.A) {
						// In region A the external and high-btr cases share one row.
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							if ( !external && !highBtr) {
								values = new double[] {2.0, 2.0, 1.9};
							} else {
								values = new double[] {1.75, 1.6, 1.45};
							}
						} else {
							if ( !external && !highBtr) {
								values = new double[] {1.65, 1.3, 1.2};
							} else {
								values = new double[] {1.25, 1.0, 0.9};
							}
						}
					}
					
				} else if ( ( (external || highBtr) && (_zoneConfig.mProcessType == ProcessTypeEn.BIG_REMODELIG) &&
						(_zoneConfig.mOperationType != OperationTypeEn.Type_NA) ) ) {
						 	// major remodeling
						if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
							// Uses the same major-remodeling rows as the pre-Jul-2021 branch,
							// entered only for external or high-btr boundaries.
							values = new double[] {1.7, 1.5, 1.4};
						} else if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
							values = new double[] {0.8, 0.7, 0.6};
						} else if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
							values = new double[] {1.0, 0.9, 0.8};
						}
						
				} else if (_zoneConfig.mRegion == RegionsEn.PC || _zoneConfig.mRegion == RegionsEn.M) {
					// PC and M share rows from Jul-2021: interior boundaries get the looser row,
					// and external or high-btr ones the tighter row. For example, a vertical
					// external wall in I2 gets 0.4.
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						if ( !external && !highBtr) {
							values = new double[] {2.0, 2.0, 1.9};
						} else {
							values = new double[] {0.5, 0.4, 0.35};
						}
					} else {
						if ( !external && !highBtr) {
							values = new double[] {1.65, 1.3, 1.2};
						} else {
							values = new double[] {0.4, 0.35, 0.30};
						}
					}
					
				} else if (_zoneConfig.mRegion == RegionsEn.A) {
					if (_surrConfig.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
						if ( !external && !highBtr) {
							values = new double[] {2.0, 2.0, 1.9};
						} else {
							values = new double[] {1.75, 1.6, 1.45};
						}
					} else {
						if ( !external && !highBtr) {
							values = new double[] {1.65, 1.3, 1.2};
						} else {
							values = new double[] {1.25, 1.0, 0.9};
						}
					}
				}
				
			}
				
		} // ESSC/EHSC
		
		// index was fixed from the winter zone before any row was chosen, so every row must keep
		// three entries.
		return values[index];
	}

	/*
	 * Windows
	 */
	public static double getWindowUMax( Window aWindow ) {
		Unit unit = aWindow.getUnit();
		// A window with no unit has no zone config, so -1 is returned before any lookup.
		if (unit == null) return -1.0;
		
		ZoneConfig zconf = SurroundingKernel.getZoneConfig( unit );
		WindowConfig wconf = WindowData.getWindowConfig(aWindow);
		
		return getWindowUMax_2( zconf, wconf );
	}
		
	/**
	 * Returns -1 for eDEC_2013, EXISTENT and unchanged windows of a BIG_REMODELIG. A major
	 * remodeling gives 4.5 in I1 and 4 elsewhere in any region. Otherwise the value depends on
	 * region A or any other region, EHSC or not, and the winter zone. For example, an EHSC window
	 * in region A, zone I2, gives 2.6.
	 */
	public static double getWindowUMax_2( ZoneConfig _zconf, WindowConfig _wconf ) {
		// DEC-2013 OR UNCHANGED OR EXISTING OR BIG-REMODELING NON-RELEVANT:
		if ((_zconf.mCalculationModel == CalculationModelEn.eDEC_2013) ||
				(_zconf.mProcessType == ProcessTypeEn.EXISTENT) ||
				(_zconf.mProcessType == ProcessTypeEn.BIG_REMODELIG && !_wconf.m_isChanged) ) {
			return -1.0;
		}
		
		if (_zconf.mProcessType == ProcessTypeEn.BIG_REMODELIG &&
				 _zconf.mOperationType != OperationTypeEn.Type_NA ) {
			// Any zone other than I1 gets 4, so I2 and I3 are not told apart here.
			if (_zconf.mWinterZone.equals("I1")) {
				return 4.5;
			} else {
				return 4;
			}
		}
		
		if (_zconf.mRegion == RegionsEn.A) {
			if (_zconf.mUnitType == UnitTypeEn.EHSC) {
				if (_zconf.mWinterZone.equals("I1")) {
					return 2.9;
				} else if (_zconf.mWinterZone.equals("I2")) {
					return 2.6;
				} else {
					return 2.4;
				}
			} else {
				// Non-EHSC units skip the limit for windows next to a not-heated space. They give
				// 4.3 in I1 and 3.3 in any other zone.
				if (_wconf.m_isWithNotHeatedSpace) {
					return -1.0;
				}
				
				if (_zconf.mWinterZone.equals("I1")) {
					return 4.3;
				} else if (_zconf.mWinterZone.equals("I2")) {
					return 3.3;
				} else {
					return 3.3;
				}
			}
			
		} else {
			if (_zconf.mUnitType == UnitTypeEn.EHSC) {
				if (_zconf.mWinterZone.equals("I1")) {
					return 2.8;
				} else if (_zconf.mWinterZone.equals("I2")) {
					return 2.4;
				} else {
					return 2.2;
				}
			} else {
				// Same non-EHSC rule as region A; the two regions differ only in their EHSC
				// values.
				if (_wconf.m_isWithNotHeatedSpace) {
					return -1.0;
				}
				
				if (_zconf.mWinterZone.equals("I1")) {
					return 4.3;
				} else if (_zconf.mWinterZone.equals("I2")) {
					return 3.3;
				} else {
					return 3.3;
				}
			}
			
		}
	}
	
	/*
	 * GTm / Fo x Ff
	 */
	public static double getMaxWindowGtFoFf(Window aWindow) {
		// Builds zone and window configs for the window's unit, then delegates to the config
		// overload.
		ZoneConfig zoneConf = SurroundingKernel.getZoneConfig( aWindow.getUnit() );
		WindowConfig windowConf = WindowData.getWindowConfig(aWindow );
		
		return getMaxWindowGtFoFf(zoneConf, windowConf);
	} 
	
	/**
	 * Returns the maximum solar factor for a window, or -1 when none applies. The side-film and
	 * north checks here are skipped on a major remodeling. getRecsMaxWindowTableGt repeats those
	 * checks for ESSC units, so only the REH major-remodeling switches see such windows. Those
	 * switches pick a value by m_aenvOapav band (below 0.05, 0.15, 0.25, or above), summer zone,
	 * inertia and orientation. Other REH windows use the REH table, scaled above 0.15.
	 */
	public static double getMaxWindowGtFoFf(ZoneConfig aZoneConf, WindowConfig aWindowConf) {
		double rval = -1.0;
		
		// REJECT IF UNCHANGED OR EXISTING OR BIG-REMODELING NON-RELEVANT:
		if (aZoneConf.mProcessType == ProcessTypeEn.EXISTENT ||
				(aZoneConf.mProcessType == ProcessTypeEn.BIG_REMODELIG && !aWindowConf.m_isChanged)) {
			return rval;
		}
		
		// Same test as the REH major-remodeling branch below, computed once so the exclusion
		// checks can be skipped.
		boolean isMajorRemodeling = aZoneConf.mProcessType == ProcessTypeEn.BIG_REMODELIG &&
				aWindowConf.m_isChanged &&
				aZoneConf.mOperationType != OperationTypeEn.Type_NA;
		
		// Side film and orientation are not checked on major remodeling
		if (!isMajorRemodeling) {
			// NO SIDE FILM
			if (aWindowConf.m_aenvOapav == 0.0) return rval;
			
			// NO NORTH ORIENTATION
			if (aWindowConf.m_calculationOrientation == OrientationEn.N) return rval;
			if (aWindowConf.m_isInNorthQuadrant) return rval;
		}
		
		// NOT HEATED SPACE WITH NO EXTERNAL EXPOSURE -> -1
		if (aWindowConf.m_isWithNotHeatedSpace && !aWindowConf.m_notHeatedSpaceHasExternalWindow) {
			return -1.0;
		} // NOT-HEATED SPACE WITH EXTERNAL WINDOW -> use table values

		
		// A not-heated space that has an external window passes on to the tables like any exterior
		// window.
		if (aZoneConf.mUnitType == UnitTypeEn.ESSC) {
			// must use the ESSC-tables
			rval = getRecsMaxWindowTableGt(aZoneConf, aWindowConf);
			
			return rval;
		} else {
			// must use the REH-tables
			
			// major remodeling
			if (aZoneConf.mProcessType == ProcessTypeEn.BIG_REMODELIG &&
					aWindowConf.m_isChanged &&
					aZoneConf.mOperationType != OperationTypeEn.Type_NA) {
				
				// Below 0.05 only inertia and orientation matter. S, E, W, SE and SW get 0.4 for
				// WEAK or MEAN and 0.6 for STRONG, and any other orientation gets -1.
				if ( aWindowConf.m_aenvOapav < 0.05 ) {
					switch (aZoneConf.mInertia) {
					case WEAK:
					case MEAN:
						switch (aWindowConf.m_calculationOrientation) {
						case S:
						case E:
						case W:
						case SE:
						case SW:
							return 0.4;
						default:
							return -1.0;
						}
						
					case STRONG:
						switch (aWindowConf.m_calculationOrientation) {
						case S:
						case E:
						case W:
						case SE:
						case SW:
							return 0.6;
						default:
							return -1.0;
						}
						
					}
				} else if ( aWindowConf.m_aenvOapav < 0.15 ) {
					
					// The summer zone picks the table: V1 and V2 return from their own inner
					// switches, V3 breaks out to the shared switch below, and any other zone
					// returns -1.
					switch (aZoneConf.mSummerZone) {
					case "V1":
						switch(aZoneConf.mInertia) {
						case WEAK:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.2;
							}
							
						case MEAN:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.2;
							default:
								return 0.4;
							}
							
						case STRONG:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.6;
							default:
								return 0.4;
							}
						}
						
					case "V2": 
						switch(aZoneConf.mInertia) {
						case WEAK:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.15;
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.2;
							}
							
						case MEAN:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.15;
							default:
								return 0.4;
							}
							
						case STRONG:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.35;
							case NW:
							case N:
							case NE:
								return 0.6;
							default:
								return 0.4;
							}
						}
						
					case "V3":
						break;
						
					default:
						return rval;
					}
					
					// V3
					switch(aZoneConf.mInertia) {
					case WEAK:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.1;
						case NW:
						case N:
						case NE:
							return 0.4;
						default:
							return 0.2;
						}
						
					case MEAN:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.15;
						case NW:
						case N:
						case NE:
							return 0.4;
						default:
							return 0.35;
						}
						
					case STRONG:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.3;
						case NW:
						case N:
						case NE:
							return 0.6;
						default:
							return 0.35;
						}
					}
					
				} else if ( aWindowConf.m_aenvOapav < 0.25 ) {
					
					// Band from 0.15 up to but not including 0.25. For example, V2, MEAN, S gives
					// 0.3 here, against 0.4 in the band below.
					switch (aZoneConf.mSummerZone) {
					case "V1":
						switch(aZoneConf.mInertia) {
						case WEAK:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.15;
							}
							
						case MEAN:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.2;								
							default:
								return 0.4;
							}
							
						case STRONG:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.6;
							default:
								return 0.4;
							}
						}
						
					case "V2": 
						switch(aZoneConf.mInertia) {
						case WEAK:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.15;
							}
							
						case MEAN:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.15;
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.3;
							}
							
						case STRONG:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.35;
							case NW:
							case N:
							case NE:
								return 0.6;
							default:
								return 0.4;
							}
						}
						
					case "V3":
						break;
						
					default:
						return rval;
					}
					
					// V3
					switch(aZoneConf.mInertia) {
					case WEAK:
						switch(aWindowConf.m_calculationOrientation) {
						case NW:
						case N:
						case NE:
							return 0.4;
						default:
							return 0.1;
						}
						
					case MEAN:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.15;
						case NW:
						case N:
						case NE:
							return 0.4;
						default:
							return 0.25;
						}
						
					case STRONG:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.3;
						case NW:
						case N:
						case NE:
							return 0.6;
						default:
							return 0.35;
						}
					}
					
				} else {
					
					// A value of 0.25 or more lands here. For example, V2, STRONG, W gives 0.25,
					// against 0.35 in the two lower bands.
					switch (aZoneConf.mSummerZone) {
					case "V1":
						switch(aZoneConf.mInertia) {
						case WEAK:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.1;
							}
							
						case MEAN:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.2;
							default:
								return 0.4;
							}
							
						case STRONG:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.6;
							default:
								return 0.4;
							}
						}
						
					case "V2":
						switch(aZoneConf.mInertia) {
						case WEAK:
							switch(aWindowConf.m_calculationOrientation) {
							case NW:
							case N:
							case NE:
								return 0.4;
							default:
								return 0.1;
							}
							
						case MEAN:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.15;
							default:
								return 0.4;
							}
							
						case STRONG:
							switch(aWindowConf.m_calculationOrientation) {
							case W:
								return 0.25;
							case NW:
							case N:
							case NE:
								return 0.6;
							default:
								return 0.4;
							}
						}
						
					case "V3":
						break;
						
					default:
						return rval;
					}					
					
					// V3
					switch(aZoneConf.mInertia) {
					case WEAK:
						switch(aWindowConf.m_calculationOrientation) {
						case NW:
						case N:
						case NE:
							return 0.4;
						default:
							return 0.1;
						}
						
					case MEAN:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.15;
						default:
							return 0.4;
						}
						
					case STRONG:
						switch(aWindowConf.m_calculationOrientation) {
						case W:
							return 0.25;
						case NW:
						case N:
						case NE:
							return 0.6;
						default:
							return 0.4;
						}
					}
					
				}
				
			} else {
				// REH (tables)
				double gtmtable = getRehMaxWindowTableGt(aZoneConf, aWindowConf);
				
				// Values up to 0.05 keep -1, values in (0.05, 0.15] take the table value, and
				// larger ones take the scaled value. For example, a table value of 0.56 at 0.3
				// gives 0.15 × 0.56 / 0.3 = 0.28.
				if (aWindowConf.m_aenvOapav > 0.05) {
					if (aWindowConf.m_aenvOapav <= 0.15) {
						rval = gtmtable;
					} else {
						rval = getRehMaxWindowChangedGtFoFf(aZoneConf, aWindowConf);
					}
				}

				return rval;
			}
		}
		
		// Reached only when a major-remodeling switch matches no inertia value.
		return rval;
	}
	
	/*
	 * GTM
	 */
	public static double getRecsMaxWindowTableGtPortaria2972019(ZoneConfig _zoneConf,
			WindowConfig _windowConf) {
		double rval = -1.0;
		
		return rval;
	}
	
	public static double getRecsMaxWindowTableGtFromWindow(Window _window) {
		ZoneConfig zoneConf = SurroundingKernel.getZoneConfig( _window.getUnit() );
		WindowConfig windowConf = WindowData.getWindowConfig(_window );
		return getRecsMaxWindowTableGt( zoneConf, windowConf );
	}
	
	/**
	 * Applies the same exclusions as getMaxWindowGtFoFf, then returns 0.56 for V1 or V2 and 0.50
	 * for any other summer zone, with no dependence on inertia or orientation. Only an exact 0.0
	 * counts as no side film.
	 */
	public static double getRecsMaxWindowTableGt(ZoneConfig _zoneConf,
			WindowConfig _windowConf) {
		// NO SIDE FILM
		if (_windowConf.m_aenvOapav == 0.0) return -1.0;

		// NO NORTH ORIENTATION
		if (_windowConf.m_calculationOrientation == OrientationEn.N) return -1.0;
		if (_windowConf.m_isInNorthQuadrant) return -1.0;
		
		double rval = -1.0;
		
		// NOT HEATED SPACE WITH NO EXTERNAL EXPOSURE -> -1
		if (_windowConf.m_isWithNotHeatedSpace && !_windowConf.m_notHeatedSpaceHasExternalWindow) {
			return rval;
		}
		
		if (_zoneConf.mSummerZone.equals("V1")) {
			// all types
			rval = 0.56;
		} else if (_zoneConf.mSummerZone.equals("V2")) {
			rval = 0.56;
		} else {
			rval = 0.50;
		}
		
		return rval;
	}
	
	public static double getRehMaxWindowTableGtFromWindow(Window _window) {
		ZoneConfig zoneConf = SurroundingKernel.getZoneConfig( _window.getUnit() );
		WindowConfig windowConf = WindowData.getWindowConfig(_window);
		return getRehMaxWindowTableGt(zoneConf, windowConf);
	}

	/**
	 * After the same exclusions, the summer zone picks column 0, 1 or 2 (V1, V2, anything else)
	 * and inertia picks the row. WEAK gives {0.15, 0.10, 0.10} and any other inertia {0.56, 0.56,
	 * 0.50}.
	 */
	public static double getRehMaxWindowTableGt(ZoneConfig aZoneConf,
			WindowConfig aWindowConf ) {
		// NO SIDE FILM
		if (aWindowConf.m_aenvOapav == 0.0) return -1.0;
		
		// NO NORTH ORIENTATION
		if (aWindowConf.m_calculationOrientation == OrientationEn.N) return -1.0;
		if (aWindowConf.m_isInNorthQuadrant) return -1.0;

		// NOT HEATED SPACE WITH NO EXTERNAL EXPOSURE -> -1
		if (aWindowConf.m_isWithNotHeatedSpace && !aWindowConf.m_notHeatedSpaceHasExternalWindow) {
			return -1.0;
		}
			
		int indice = 0;
		double[] list = null;
		
		if (aZoneConf.mSummerZone.equals("V1")) {
			// all types
			indice = 0;
		} else if (aZoneConf.mSummerZone.equals("V2")) {
			indice = 1;
		} else {
			indice = 2;
		}
		
		// From Jul-2021 the window's own space inertia decides instead of the zone's. For example,
		// a window in a WEAK space in V3 gets 0.10 even when the zone is STRONG.
		if (aZoneConf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
			if (aWindowConf.mSpaceInertia == InertiaEn.WEAK) {
				list = new double[] {0.15, 0.10, 0.10};
			} else {
				list = new double[] {0.56, 0.56, 0.50};
			}
		} else {
			if (aZoneConf.mInertia == InertiaEn.WEAK) {
				list = new double[] {0.15, 0.10, 0.10};
			} else {
				list = new double[] {0.56, 0.56, 0.50};
			}
		}
		
		return list[indice];
	}

	public static double getRehMaxWindowChangedGtFoFfFromWindow(Window _window) {
		ZoneConfig zoneConf = SurroundingKernel.getZoneConfig( _window.getUnit() );
		WindowConfig windowConf = WindowData.getWindowConfig( _window );
		return getRehMaxWindowChangedGtFoFf(zoneConf, windowConf);
	}
	
	/**
	 * Scales the table value by 0.15 over m_aenvOapav, so the limit falls as that value grows; for
	 * example, a table value of 0.50 at 0.25 gives 0.3. When the table returns -1 the result is
	 * also negative, such as -0.6 at 0.25.
	 */
	public static double getRehMaxWindowChangedGtFoFf(ZoneConfig _zoneConf,
			WindowConfig _windowConf) {
		double rval = -1.0;
		
		double gtmtable = getRehMaxWindowTableGt( _zoneConf, _windowConf );
		
		// A value of zero or below keeps -1, so there is no division by zero.
		if ( _windowConf.m_aenvOapav > 0 ) {
			rval = 0.15 * gtmtable / _windowConf.m_aenvOapav; 
		}
		
		return rval;
	}
	
	public static double getRecsMaxWindowGtFoFf( ) {
		double rval = -1.0;
		
		return rval;
	}
	
	/**
	 * Returns an Ntc/Nt ratio limit by process type. NEW gives 0.5 from eNZEB on in enum order and
	 * 1.0 before that, and EXISTENT gives -1. BIG_REMODELIG gives 1.5 for Type_NA or Type_Z, -1
	 * for Type_X and 2.0 for Type_Y. Any other operation or process type keeps -1.
	 */
	public static double getRehNtcNtLimit(ZoneConfig aZoneConf) {
		double rval = -1.0;
		
		switch (aZoneConf.mProcessType) {
		case NEW:
			if ( aZoneConf.mCalculationModel.toValue() >= CalculationModelEn.eNZEB.toValue() ) {
				rval = 0.5;
			} else {
				rval = 1.0;
			}
			break;
		case EXISTENT:
			rval = -1;
			break;
		case BIG_REMODELIG:
			if ( (aZoneConf.mOperationType == OperationTypeEn.Type_NA) 
				|| (aZoneConf.mOperationType == OperationTypeEn.Type_Z)) {
				// non-major
				rval = 1.5;	
			} else {
				// major
				if ( aZoneConf.mOperationType == OperationTypeEn.Type_X ) {
					rval = -1.0;
				} else if ( aZoneConf.mOperationType == OperationTypeEn.Type_Y ) {
					rval = 2.0;
				}
			}
			break;
		}
		
		return rval;
	}
	
	/**
	 * Turns Nt into the absolute Ntc limit. NEW gives 0.5 × Nt under the NZEB limit and Nt
	 * otherwise, and EXISTENT gives -1. BIG_REMODELIG gives -1 for Type_X, 2 × Nt for Type_Y and
	 * 1.5 × Nt for any other type, Type_NA included. For example, Nt 80 under the NZEB limit gives
	 * 40. An unlisted process type keeps 0.
	 */
	public static double getNtcLimit(ZoneConfig aZoneConf, double aNt) {
		double res = 0.0;
		
		switch (aZoneConf.mProcessType) {
		case NEW:
			res = aNt;
			if (ProjectData.isNZEBLimit( aZoneConf ) ) {
				res = 0.5 * aNt;
			} else {
				res = aNt;
			}
			
			break;
		case EXISTENT:
			res = -1;
			break;
		case BIG_REMODELIG:
			if (aZoneConf.mOperationType == OperationTypeEn.Type_X) {
				res = -1;
			} else if (aZoneConf.mOperationType == OperationTypeEn.Type_Y) {
				res = aNt * 2;
			} else {
				res = aNt * 1.5;
			}
			break;
		}
		
		return DMath.roundf(res, 2);
	}
	
	/**
	 * Starts from Nv, so NEW and any unlisted process type return Nv itself. EXISTENT and Type_X
	 * remodeling return -1. Other remodeling goes by construction year: before 1960 -1, from 1960
	 * to 1990 1.25 × Nv, from 1991 on 1.15 × Nv. For example, Nv 20 for a 1975 building gives 25.
	 */
	public static double getMaxNvc(ZoneConfig aZoneConf, double aNv) {
		double res = aNv;
		
		switch (aZoneConf.mProcessType) {
		case EXISTENT:
			res = -1;
			break;
		case BIG_REMODELIG:
			if (aZoneConf.mOperationType == OperationTypeEn.Type_X) {
				res = -1;
			} else if ( aZoneConf.mConstructionYear < 1960) {
				res = -1;
			} else if (aZoneConf.mConstructionYear < 1991) {
				res = 1.25 * aNv;
			} else {
				res = 1.15 * aNv;
			}
			break;
		}
		
		return DMath.roundf(res, 2);
	}
	
	/**
	 * Remodeling follows the same year rules as getMaxNvc. For NEW, eNZEB is tested first and
	 * gives 0.75 × Ni; Jul-2021 and later models scale by winter zone, 0.75 in I1, 0.85 in I2 and
	 * 0.9 in I3. Any other zone, or an earlier model, keeps Ni. For example, Ni 60 in I2 gives 51.
	 */
	public static double getMaxNic(ZoneConfig aZoneConf, double aNi) {
		double res = aNi;
		
		switch (aZoneConf.mProcessType) {
		case NEW:
			res = aNi;
			if (aZoneConf.mCalculationModel == CalculationModelEn.eNZEB) {
				res = 0.75 * aNi;
				
			} else if (aZoneConf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
				if (aZoneConf.mWinterZone.equals("I1")) {
					res = 0.75 * aNi;
				} else if (aZoneConf.mWinterZone.equals("I2")) {
					res = 0.85 * aNi;
				} else if (aZoneConf.mWinterZone.equals("I3")) {
					res = 0.9 * aNi;
				}
				
			}
			
			break;
		case EXISTENT:
			res = -1;
			break;
		case BIG_REMODELIG:
			if (aZoneConf.mOperationType == OperationTypeEn.Type_X) {
				res = -1;
			} else if ( aZoneConf.mConstructionYear < 1960) {
				res = -1;
			} else if (aZoneConf.mConstructionYear < 1991) {
				res = 1.25 * aNi;
			} else {
				res = 1.15 * aNi;
			}
			break;
		}
		
		return DMath.roundf(res, 2);
	}
	
	/*
	 * RECS
	 */
	public static double getRecsRLimit(ZoneConfig aZoneConf) {
		double res = 0.0;
		
		switch (aZoneConf.mProcessType) {
		case NEW:
			res = 1.0;
			if (aZoneConf.mCalculationModel == CalculationModelEn.eNZEB) {
				res = 0.5;
			} else if (aZoneConf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
				res = 0.75;
			}
			break;
		case EXISTENT:
			res = -1;
			break;
		case BIG_REMODELIG:
			res = 1.5;
			break;
		}
		
		return DMath.roundf(res, 2);
	}

	/**
	 * NEW gives the reference itself, or 0.75 of it from eNZEB on in enum order. BIG_REMODELIG
	 * gets the reference only from Jul-2021 and -1 before that; EXISTENT gives -1. For example, a
	 * NEW eNZEB zone with reference 120 gives 90.
	 */
	public static double getRecsIEEsLimit(ZoneConfig aZoneConf, double aIEEsref) {
		double res = 0.0;
		
		switch (aZoneConf.mProcessType) {
		case NEW:
			res = aIEEsref;
			if (aZoneConf.mCalculationModel.toValue() >= CalculationModelEn.eNZEB.toValue()) {
				res = 0.75 * aIEEsref;
			}
			break;
		case EXISTENT:
			res = -1;
			break;
		case BIG_REMODELIG:
			res = -1;
			if (aZoneConf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
				res = aIEEsref;
			}
			break; 
		}
		
		return DMath.roundf(res, 2);
	}
	
	/**
	 * Half the sum of Ntc and the current renewable amount; for example, Ntc 40 and 10 give 25.
	 * The caller rounds the result to two decimals.
	 */
	public static double getMinErenNzebREH(double aNtc, double aCurrentErenInternalUse) {
		return 0.5 * ( aNtc + aCurrentErenInternalUse );
	}
	
}
