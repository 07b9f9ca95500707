package net.dalranor.mproj.thermalbridges;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.thermalbridges.den.PavementInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.SoilTypeEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;
import net.dalranor.utils.DMath;

public class LinearThermalBridgeData {

    /**
     * Returns the psi value of a linear thermal bridge, using the values of the
     * ITE50 simplification when it applies.
     */
    static double getLTBridgePsi(LinearThermalBridge aTb, boolean aIsResult) {
        
        // In case the calculations are simplified according to
        // the ITE50 simplification, the following code is used to
        // assign Psi automatically:
        //   Simplification is used only in existing buildings.
        //      Simplification is used in case it is valid for all
        //  elements within the project and by default for every
        //                   element in the project.
        Project project = Globals.coreWorker.getActiveProject();
        boolean canBeSimplified = false;
        boolean defaultSimplified = false;
        boolean calculateSimplified = false;

        // Simplification is only considered for existing buildings. Otherwise every element uses
        // the detailed values regardless of its own setting.
        if (project.isExistingBuilding())
            canBeSimplified = true;
        // The project flag only sets the default. Each bridge may override it through eSIMPLIFIED
        // or eNOT_SIMPLIFIED.
        if (canBeSimplified && project.isUseLtbSimplification())   // Default --> Simplified if project is simplified
            defaultSimplified = true;

        if (canBeSimplified) {
            // If mSimplifiedCalculation matches no case, calculateSimplified keeps its false
            // value.
            switch (aTb.mSimplifiedCalculation) {
                case eBY_PROJECT:
                    calculateSimplified = defaultSimplified;
                    break;
                case eSIMPLIFIED:
                    calculateSimplified = true;
                    break;
                case eNOT_SIMPLIFIED:
                    calculateSimplified = false;
                    break;
            }
        } else
            calculateSimplified = false;

        TBridgeTypeEn tbType = aTb.getType();
        // -1.0 remains when no branch below assigns a value. This happens for a type not listed in
        // the non-simplified chain, and it is then rounded and returned as is.
        double val = -1.0;

        if (calculateSimplified) {
            // Tabela 85: Valores específicos para o coeficiente de transmissão linear (W/(m oC))
            if ((tbType == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE)
                    || (tbType == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL)) {
                val = 0.3;
            } else if (tbType == TBridgeTypeEn.DUAS_PAR_VERTICAIS) {
                // Float literals such as 0.5f, 0.75f, 1.0f and 1.25f are exactly representable in
                // binary, so widening them to double gives the same value as the double literal.
                val = 0.5f;
            } else {
                val = 0.7;
            }
        } else {

            // Tabela 84: Valores específicos para os coeficientes de transmissão linear associados aos elementos edificados em contacto com a zona corrente de solo
            if (tbType == TBridgeTypeEn.FACHADA_COM_PAV_TERREO) {
                if (aTb.getWallInsulationPos() == WallInsulationPosEn.INTERIOR)
                    val = 0.8;
                else if (aTb.getWallInsulationPos() == WallInsulationPosEn.EXTERIOR)
                    val = 0.7;
                else
                    val = 0.8;     // PTAFCT: Parede tripla: 0,8 sem enchimento / 0,7 com enchimento
            } else if (tbType == TBridgeTypeEn.FACHADA_COM_PAV_SOBRE_LNA) {
                WallInsulationPosEn wall_ins_pos = aTb.getWallInsulationPos();
                SlabInsulationPosEn slab_ins_pos = aTb.getSlabInsulationPos();

                if (slab_ins_pos == SlabInsulationPosEn.INFERIOR) {
                    if (wall_ins_pos == WallInsulationPosEn.INTERIOR)
                        val = 0.75f;
                    else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR)
                        val = 0.55;
                    else
                        val = 0.75f;    // PTAFCEI: Parede tripla: 0,75 sem enchimento / 0,55 com enchimento
                } else {
                    if (wall_ins_pos == WallInsulationPosEn.INTERIOR)
                        val = 0.1;
                    else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR)
                        val = 0.5f;
                    else
                        val = 0.35;    // PTAFCES: Parede tripla: 0,1 sem enchimento / 0,5 com enchimento
                }
            } else if (tbType == TBridgeTypeEn.FACHADA_COM_PAV_INTER) {
                WallInsulationPosEn wall_ins_pos = aTb.getWallInsulationPos();

                if (wall_ins_pos == WallInsulationPosEn.INTERIOR)
                    val = 0.6;     // PTANPTAA
                else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR) {
                    val = 0.15;    // PTNPAT

                    // - Pavimento térreo ou pavimento sobre LNA sem isolamento térmico com a presença de tecto falso o valor aumenta da ordem de 25%.
                    if (aTb.isHasFalseCeiling())
                        val *= 1.25f;
                } else {
                    val = 0.5f;     // PTNPATI

                    // - Pavimento térreo ou pavimento sobre LNA sem isolamento térmico com a presença de tecto falso o valor aumenta da ordem de 50%.
                    if (aTb.isHasFalseCeiling())
                        val *= 1.5f;
                }
            } else if (tbType == TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO) {
                WallInsulationPosEn wall_ins_pos = aTb.getWallInsulationPos();
                SlabInsulationPosEn slab_ins_pos = aTb.getSlabInsulationPos();

                if (slab_ins_pos == SlabInsulationPosEn.INFERIOR) {
                        //Pavimento intermédio sem isolamento térmico com a presença de tecto falso o valor aumenta cerca de 70%
                    if (wall_ins_pos == WallInsulationPosEn.INTERIOR) {
                        val = 0.1;     // CNAA
                        if (aTb.isHasFalseCeiling())
                            val *= 1.7;
                    } else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR)
                        val = 0.7;     // CNAA
                    else
                        val = 0.6;     // CECO: 0,1 parede não isolada / 0,7 parede isolada pelo exterior.
                } else {
                    if (wall_ins_pos == WallInsulationPosEn.INTERIOR)
                        val = 1.00f;    // CNAC
                    else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR)
                        val = 0.80;    // CNAC
                    else
                        val = 1.0f;     // COD: Ligação cobertura / 0,8 Soalho próximo cobertura
                }
            } else if (tbType == TBridgeTypeEn.FACHADA_COM_VARANDA) {
                WallInsulationPosEn wall_ins_pos = aTb.getWallInsulationPos();

                if (wall_ins_pos == WallInsulationPosEn.INTERIOR)
                    val = 0.6;     // PATDPAAI: Varanda pendurada
                else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR)
                    val = 0.6;     // PATDPNPAE: Varanda pendurada (entre)
                else
                    val = 0.55;    // PANPENI: Varanda encastrada
            } else if (tbType == TBridgeTypeEn.DUAS_PAR_VERTICAIS) {
                WallInsulationPosEn wall_ins_pos = aTb.getWallInsulationPos();

                if (wall_ins_pos == WallInsulationPosEn.INTERIOR)
                    val = 0.1;     // PVMTMI
                else if (wall_ins_pos == WallInsulationPosEn.EXTERIOR)
                    val = 0.4;     // PPEE
                else
                    val = 0.5f;     // PCMPS
            } else if (tbType == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE) {
                val = 0.3;     // FDCE
            } else if (tbType == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL) {
                // Nos casos em que o isolamento térmico da caixa dos estores toca a caixilharia
                // pode considerar-se para soma H o valor desta mesma caixilharia.
                if (aTb.isInsulationTouchesWindow())
                    val = 0.1;     // PPR1I
                else
                    val = 0.25f;    // PPRNI
            } else if (tbType == TBridgeTypeEn.OUTRA_LIGACAO) {
                val = 0.5f;     // Outra ligação
            }

        }

        // Rounding is applied according to aIsResult. The unit stays W/(m °C).
        val = DMath.roundResult(val, aIsResult);
        return val;     // W/(m oC)
    }


    /**
     * Returns the characteristic floor dimension, B' (for pavement and cave pavement)
     */
    private static double characteristicFloorDimension(ISO13370Object aObject) {

        double P, A;

        P = aObject.getOuterPerimeter();
        A = aObject.getGrossPavementArea();

        // A zero perimeter is replaced by 0.01, so B' becomes 200·A. For example, A = 100 and P =
        // 40 give B' = 100/20 = 5.
        if (P == 0) // to avoid the divison by zero
            P = 0.01;
        
        // B' = A/(P/2). It is zero whenever the area is zero, which getUbf guards against
        // separately.
        return A / (0.5 * P);
    }

    /**
     * Returns the thermal conductivity of the soil, according to its type.
     */
    private static double getSoilLamba(ISO13370Object aObject) {

        SoilTypeEn stype;

        stype = aObject.getSoilType();
        // UNKNOWN soil is given the same conductivity as sand or gravel, 2.0 W/(m K). Any other
        // type gets 3.5.
        if (stype == SoilTypeEn.CLAY_OR_SILT)
            return 1.5f;
        else if ((stype == SoilTypeEn.SAND_OR_GRAVEL) || (stype == SoilTypeEn.UNKNOWN))
            return 2.0f;
        else
            return 3.5f;
    }

    public static double getRf(ISO13370Object aObject) {

        double uf = aObject.getFloorUf(false);
        // The surface resistances 0.04 and 0.17 are removed from 1/Uf. For example, Uf = 0.5 gives
        // Rf = 2.0 - 0.21 = 1.79. Uf = 0 yields infinity.
        return (1.0 / uf) - 0.04 - 0.17;
    }

    public static double getRw(ISO13370Object aObject) {

        double uw = aObject.getCaveExtWallUw(false);
        // The wall uses 0.13 as the inner surface resistance. For example, Uw = 0.5 gives Rw = 2.0
        // - 0.17 = 1.83.
        return (1.0 / uw) - 0.04 - 0.13;
    }

    /**
     * table 14 (ISO13370)
     */
    private static double getdt(ISO13370Object aObject) {

        double w, slambda, rf;

        w = aObject.getExternalWallThickness(false);
        slambda = getSoilLamba(aObject);
        rf = getRf(aObject);

        // dt is the wall thickness plus the soil-equivalent thickness of the floor and its surface
        // resistances. For example, w = 0.3, λ = 2.0 and Rf = 1.79 give dt = 0.3 + 2.0·2.0 = 4.3.
        return w + slambda * (0.17 + rf + 0.04);
    }

    /**
     * table 14 (ISO13370)
     * returns the equivalent thickness
     */
    private static double getEquivalentThicknessHI(ISO13370Object aObject) {

        double res = 0.0, slambda, dn, Rn;

        slambda = getSoilLamba(aObject);
        dn = aObject.getHorizontalInsulationThickness();
        Rn = dn / aObject.getHorizontalInsulationLambda();
        // This is the extra resistance of the insulation over the soil it replaces, expressed as
        // soil thickness. For example, d = 0.05 and λins = 0.035 give Rn ≈ 1.429, so (1.429 -
        // 0.025)·2.0 ≈ 2.81.
        res = (Rn - dn / slambda) * slambda;
        return res;
    }
    
    /**
     * table 14 (ISO13370)
     * returns the equivalent thickness
     */
    private static double getEquivalentThicknessVI(ISO13370Object aObject) {

        double res = 0, slambda, dn, Rn;

        slambda = getSoilLamba(aObject);
        dn = aObject.getVerticalInsulationThickness();
        Rn = dn / aObject.getVerticalInsulationLambda();
        res = (Rn - dn / slambda) * slambda;
        return res;
    }

    /**
     * table 10 (ISO13370)
     * horizontal insulation
     */
    private static double getPsigeHI(ISO13370Object aObject) {

        double res = 0, slambda, D, dc, dt;

        slambda = getSoilLamba(aObject);
        D = aObject.getHorizontalIsulationDepth();
        dc = getEquivalentThicknessHI(aObject);
        dt = getdt(aObject);
        // With dc = 0 the two logs cancel and the correction is zero. A positive dc makes the
        // result negative, which lowers Ubf.
        res = - (slambda / Math.PI) * (Math.log( (D / dt) + 1.0) - Math.log((D/(dt + dc)) + 1.0));
        return res;
    }

    /**
     * table 10 (ISO13370)
     * vertical insulation
     */
    private static double getPsigeVI(ISO13370Object aObject) {

        double res = 0, slambda, D, dc, dt;

        slambda = getSoilLamba(aObject);
        D = aObject.getVerticalIsulationDepth();
        dc = getEquivalentThicknessVI(aObject);
        dt = getdt(aObject);
        // Vertical edge insulation uses 2·D where horizontal insulation uses D.
        res = - (slambda / Math.PI) * (Math.log((2.0 * D / dt) + 1.0) - Math.log((2.0 * D / (dt + dc)) + 1.0));
        return res;
    }

    static double getUbf(ISO13370Object aObject, boolean aIsResult) {

        Project project = Globals.coreWorker.getActiveProject();
        boolean simplified = false;

        // The soil simplification needs a non-null project that is an existing building and has
        // the soil simplification enabled.
        if ((project != null) && project.isExistingBuilding() && project.isUseElementsWithSoilSimplification())
            simplified = true;

        //
        // Soil Cave Pavement
        // Ubca = Ubf
        // 
        //  Table 82 – Largura, L, do anel concêntrico de largura uniforme localizado ao longo dos paramentos interiores das paredes
        //            exteriores e cuja temperatura adquire um valor intermédio entre as temperaturas dos espaços condicionados e
        //                                                                             do solo fora desses espaços
        double z = aObject.getPavementMedDepth();
        // The table bands are chosen by Rf below or at least 0.75 and by depth below 1 m or below
        // 3 m. A depth of exactly 1.0 therefore falls into the second band.
        if (simplified) {
            double rf = getRf(aObject);
            if (rf < 0.75) {
                if (z < 1.0) return 1.0;
                if (z < 3.0) return 0.8;
                return 0.6;
            } else {
                if (z < 1.0) return 0.6;
                if (z < 3.0) return 0.6;
                return 0.4;
            }
        }

        // long form calculation

        double res = 0, B, dt, slambda, resHedge, resVedge, dtc;

        B = characteristicFloorDimension(aObject);
        // B' is zero when the gross pavement area is zero. This guard keeps the divisions below
        // finite.
        if (B == 0)
            B = 0.01;

        dt = getdt(aObject);
        // dt is zero only in the degenerate case, and 0.01 keeps the ratio dtc/B' and the divisor
        // finite.
        if (dt == 0) // to avoid the divison by zero
            dt = 0.01;
        slambda = getSoilLamba(aObject);
        dtc = dt;

        // For a cave pavement, half of the floor depth is added to the equivalent thickness.
        if (aObject.isCavePavement())
            dtc = dt + 0.5 * z;

        // The ISO 13370 floor formula changes form at dtc = B'. For example, with λ = 2.0, B' = 5
        // and dtc = 4.3, the log form gives 2·2/(15.71+4.3)·ln(15.71/4.3+1) ≈ 0.200·1.535 ≈ 0.31.
        if (dtc < B) {
            res = 2.0 * slambda / (Math.PI * B + dtc) * Math.log(Math.PI * B / dtc + 1.0);
        } else {
            res = slambda / (0.457 * B + dtc);
        }

        // Edge insulation corrections; the lowest value is kept

        resHedge = -1.0;
        if ((aObject.getFloorInsulationPos() == PavementInsulationPosEn.HORIZONTAL_EDGE) ||
                (aObject.getFloorInsulationPos() == PavementInsulationPosEn.VERTICAL_HORIZONTAL_EDGE)) {
            double psige = getPsigeHI(aObject);
            resHedge = res + 2.0 * psige / B;
        }
        
        resVedge = -1.0;
        if ((aObject.getFloorInsulationPos() == PavementInsulationPosEn.VERTICAL_EDGE) ||
                (aObject.getFloorInsulationPos() == PavementInsulationPosEn.VERTICAL_HORIZONTAL_EDGE)) {
            double psige = getPsigeVI(aObject);
            resVedge = res + 2.0 * psige / B;
        }

        // -1.0 marks an edge correction that was not computed. A correction replaces the base
        // value only when it lowers it, so with both edges present the lower of the two is kept.
        if ((resHedge != -1.0) && (resHedge < res))
            res = resHedge;
        if ((resVedge != -1.0) && (resVedge < res))
            res = resVedge;
            
        return DMath.roundResult(res, aIsResult);
    }


    /**
     * Table 11 (ISO13370)
     */
    private static double getdw(ISO13370Object aObject) {

        double slambda, rw;

        slambda = getSoilLamba(aObject);
        rw = getRw(aObject);

        // dw is the soil-equivalent thickness of the wall with both surface resistances. For
        // example, λ = 2.0 and Rw = 1.83 give dw = 2.0·2.0 = 4.0.
        return slambda * (0.13 + rw + 0.04);
    }

    /**
     * Returns the soil cave wall conductance.
     */
    static double getUbw(ISO13370Object aObject, boolean aIsResult) {

        Project project = Globals.coreWorker.getActiveProject();
        boolean simplified = false;

        if ((project != null) && project.isExistingBuilding() && project.isUseElementsWithSoilSimplification())
            simplified = true;

        //
        // Soil Cave Wall
        //

        //  Table 83 – Largura L do anel concêntrico de largura uniforme localizado ao longo das paredes exteriores e em contacto
        //                               com o solo, cuja temperatura adquire um valor intermédio entre as temperaturas do ar fora
        //                                               da edificação e do espaço interior envolvente do pavimento em contacto com a parede
        //
        // Formula 16 [ISO13370] or values of table 82
        //

        // Ubc: Transmission coefficient by surface unit of a wall buried in the soil.

        double z = aObject.getPavementMedDepth();

        if (simplified) {
            double rw = getRw(aObject);

            // These bands have the same structure as getUbf, but the threshold is on Rw and the
            // values are for walls.
            if (rw < 0.75) {
                if (z < 1.0) return 2.0;
                if (z < 3.0) return 1.5;
                return 0.8;
            } else {
                if (z < 1.0) return 0.8;
                if (z < 3.0) return 0.7;
                return 0.5;
            }
        }

        // long form calculation
        
        double res = 0, dt, slambda, dw;

        dt = getdt(aObject);
        slambda = getSoilLamba(aObject);
        dw = getdw(aObject);

        // dw and z are divisors in the formula below, so zero is replaced by 0.01.
        if (dw == 0)
            dw = 0.01;

        if (z == 0)
        z = 0.01;

        // dt is capped at dw before the wall formula. Both are used in the formula, so a thick
        // floor can never make dt exceed the wall's equivalent thickness.
        if (dw < dt)
            dt = dw;
        // Worked example: λ = 2.0, z = 2, dw = 3.66, dt = 3.66. This gives
        // (4/6.283)·(1+0.5·3.66/5.66)·ln(2/3.66+1) ≈ 0.637·1.323·0.436 ≈ 0.37.
        res = ((2.0 * slambda / (Math.PI * z)) * (1 + 0.5 * (dt / (dt + z)))) * Math.log(z / dw + 1);

        return DMath.roundResult(res, aIsResult);
    }


    /**
     * Only units that are not improvement measures are checked. The method returns true on the
     * first version-1 blind-box bridge it finds.
     */
    public static boolean blindBoxLTBHasError(Project aProject) {

        for (Unit unit : aProject.getUnitLst()) {

            if (!unit.mIsImprovementMeasure) {
                for (LinearThermalBridge ltb : unit.m_tLBridgeLst) {
                    if (ltb.mContData != null)
                        if (ltb.mContData.mVersion == 1)
                            if (ltb.mType == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE) {
                                return true;
                            }
                }
            }
        }
        
        return false;
    }

    /**
     * This uses the same unit filter as blindBoxLTBHasError. Every bridge with version 1 is reset
     * to 0, whatever its type, so blindBoxLTBHasError reports false afterwards.
     */
    public static void correctBlindBoxError(Project aProject) {

        for (Unit unit : aProject.getUnitLst()) {

            if (!unit.mIsImprovementMeasure) {
                for (LinearThermalBridge ltb : unit.m_tLBridgeLst) {
                    if (ltb.mContData != null)
                        if (ltb.mContData.mVersion == 1)
                            ltb.mContData.mVersion = 0;
                }
            }
        }
    }
}
