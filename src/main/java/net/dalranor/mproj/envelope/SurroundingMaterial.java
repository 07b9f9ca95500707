/*
 * Models one layer material of a building envelope and works out its thermal resistance (Rt), its
 * mass, and its JSON form. getRt picks one rule by the inherited id: thickness-and-orientation
 * interpolation for the "ME_01" air space, interpolated U tables for three wall ids, fixed values
 * for the HORZ and DOOR ids, and otherwise thickness divided by m_cTherm. The wall tables read the
 * active project's ITE54 limit flag to decide how thicknesses outside a table are treated.
 * m_isFixedWidth changes the Rt, mass and lambda-display rules together.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONObject;

/**
 * Thickness is kept in metres: getThickness(true) multiplies by 100 to give centimetres.
 */
public class SurroundingMaterial extends DescriptionObject implements Cloneable {

    // Constantes
    static final String STONE_WALL = "$MA400";
    /**
     * These two wall ids and STONE_WALL are package-private, while the HORZ and DOOR ids below are
     * public.
     */
    static final String SIMPLE_WALL_BEF1960 = "$MA420";
    static final String SIMPLE_WALL_AFT1960 = "$MA440";
    public static final String HORZ1 = "$MA460";
    public static final String HORZ2 = "$MA465";
    public static final String HORZ3 = "$MA470";
    public static final String HORZ4 = "$MA475";
    public static final String HORZ5 = "$MA480";
    public static final String HORZ6 = "$MA490";
    public static final String DOOR1 = "$MA500";
    public static final String DOOR2 = "$MA510";
    public static final String DOOR3 = "$MA520";
    public static final String DOOR4 = "$MA530";
    public static final String DOOR5 = "$MA540";

    /**
     * Shared by reference through setGroups and getGroups, so outside edits to the list change
     * this material's groups; clone is the only place a separate copy is made.
     */
    private List<String> n_groups = new ArrayList<>();
    private String m_unitName = "";
    private String m_unitCode = "";
    private String m_unitValue = "";
    /**
     * A negative value hides lambda in showLambda. getRt may replace zero with 0.001.
     */
    private double m_cTherm = 1.0;       // W/m.K
    private double m_mass = 0.0;
    private double m_thickness;
    private boolean m_isFixedWidth = false;

    /**
     * The default thickness of 0.01 m is 1 cm, so a material that is never given a thickness still
     * produces a nonzero thickness-based Rt.
     */
    public SurroundingMaterial() {
        // The placeholders in this template refer to name, unit name, unit value and unit code;
        // getDefaultAirSpaceMaterial replaces it with a name-only template.
        setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
        m_thickness = .01;
    }

    @Override
    public SurroundingMaterial clone() throws CloneNotSupportedException {
        // super.clone copies every field as it stands. Only the groups list is rebuilt on the next
        // line, so adding or removing groups on the copy leaves the original's list untouched.
        SurroundingMaterial obj = (SurroundingMaterial) super.clone();
        obj.n_groups = new ArrayList<>(this.n_groups);
        return obj;
    }

    public void setGroups(List<String> _groups) {
        n_groups = _groups;
    }

    public List<String> getGroups() {
        return n_groups;
    }

    public void setUnitName(String _unitName) {
        m_unitName = _unitName;
    }

    public String getUnitName() {
        return m_unitName;
    }

    public void setUnitCode(String _unitCode) {
        m_unitCode = _unitCode;
    }

    public String getUnitCode() {
        return m_unitCode;
    }

    public void setUnitValue(String _unitValue) {
        m_unitValue = _unitValue;
    }

    public String getUnitValue() {
        return m_unitValue;
    }

    public void setCTherm(double _cTherm) {
        m_cTherm = _cTherm;
    }

    public double getCTherm() {
        return m_cTherm;
    }

    public void setMass(double _mass) {
        m_mass = _mass;
    }

    public double getMass() {
        return m_mass;
    }

    public void setThickness(double _thickness) {
        m_thickness = _thickness;
    }

    public double getThickness() {
        return m_thickness;
    }

    /**
     * Example: a stored thickness of 0.025 gives 2.5 when _inCm is true, and 0.025 otherwise.
     */
    public double getThickness(boolean _inCm) {
        if (_inCm)
            return m_thickness * 100;

        return m_thickness;
    }

    public void setIsFixedWidth(boolean _fixedWidth) {
        m_isFixedWidth = _fixedWidth;
    }

    public boolean getIsFixedWidth() {
        return m_isFixedWidth;
    }

    /**
     * Lambda is shown only for materials whose Rt is derived from conductivity. Fixed-width
     * materials and the "ME_01" air space return false, as does any negative m_cTherm. A zero
     * value still returns true.
     */
    public boolean showLambda() {
        if (m_isFixedWidth)
            return false;

        // Espaço de caixa de ar não tem Lambda
        if (this.getId().equals("ME_01"))
            return false;

        return !(m_cTherm < 0);
    }

    public double getLambda() {
        return m_cTherm;
    }

    /**
     * For fixed-width materials m_mass is already the layer total. Otherwise it is taken per metre
     * of thickness, so 1800 × 0.20 gives 360.0 after rounding to two decimals.
     */
    public double getFinalMass() {
        double final_mass = 0.0;

        if (m_isFixedWidth)
            final_mass = m_mass;
        else
            final_mass = m_mass * m_thickness;

        return DMath.roundf(final_mass, 2);
    }

    /**
     * The id checks run in order and the first match wins. The HORZ and DOOR ids return their
     * fixed values whatever the thickness or _type, and _type is used only by the "ME_01" branch.
     * When _isResult is true, the value is passed through DMath.roundResult before it is returned.
     */
    public double getRt(boolean _isResult, SurroundingPlaceTypeEn _type) {
        double xact, x1, y1, x2, y2;
        double val = m_cTherm;

        // Verificando limites de intervalo ITE54
        Project project = Globals.coreWorker.getActiveProject();
        // The active project is fetched on every call, even for ids that never read this flag.
        boolean _limitITE54Interval = project.mLimitITE54UValuesToTables;

        // CAIXA DE AR (interpolação por espessura conforme a orientação)
        if (this.getId().equals("ME_01")) {
            // Each orientation has its own bracket table. The thickness selects the bracket, and
            // its two end points go to DMath.calculateInterValue. If _type matches none of the
            // three orientations, val keeps m_cTherm.
            if (_type == SurroundingPlaceTypeEn.VERTICAL) {
                xact = m_thickness;
                x1 = .000d;
                y1 = .000d;
                x2 = .000d;
                y2 = .000d;

                if (m_thickness < .005) {
                    x1 = .000d;
                    y1 = .000d;
                    x2 = .005d;
                    y2 = .000d;
                } else if (m_thickness < .010) {
                    x1 = .005d;
                    y1 = .110d;
                    x2 = .010d;
                    y2 = .150d;
                } else if (m_thickness < .015) {
                    x1 = .010d;
                    y1 = .150d;
                    x2 = .015d;
                    y2 = .170d;
                } else if (m_thickness < .025) {
                    x1 = .015d;
                    y1 = .170d;
                    x2 = .025d;
                    y2 = .180d;
                } else {
                    x1 = .025d;
                    y1 = .180d;
                    x2 = .300d;
                    y2 = .180d;
                }

                val = DMath.calculateInterValue(xact, x1, x2, y1, y2);
            } else if (_type == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
                xact = m_thickness;
                x1 = .000d;
                y1 = .000d;
                x2 = .000d;
                y2 = .000d;

                // The first bracket runs from 0 to 0.0005 with both end values 0, so very thin
                // horizontal gaps resist nothing.
                if (m_thickness < .0005) {
                    x1 = .000d;
                    y1 = .000d;
                    x2 = .0005d;
                    y2 = .000d;
                } else if (m_thickness < .005) {
                    x1 = .0005d;
                    y1 = .000d;
                    x2 = .005d;
                    y2 = .110d;
                } else if (m_thickness < .010) {
                    x1 = .005d;
                    y1 = .110d;
                    x2 = .010d;
                    y2 = .150d;
                } else if (m_thickness < .015) {
                    x1 = .010d;
                    y1 = .150d;
                    x2 = .015d;
                    y2 = .160d;
                } else {
                    x1 = .015d;
                    y1 = .160d;
                    x2 = .300d;
                    y2 = .160d;
                }

                val = DMath.calculateInterValue(xact, x1, x2, y1, y2);
            } else if (_type == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
                xact = m_thickness;
                x1 = .000d;
                y1 = .000d;
                x2 = .000d;
                y2 = .000d;

                if (m_thickness < .0005) {
                    x1 = .000d;
                    y1 = .000d;
                    x2 = .0005d;
                    y2 = .000d;
                } else if (m_thickness < .005) {
                    x1 = .0005d;
                    y1 = .000d;
                    x2 = .005d;
                    y2 = .110d;
                } else if (m_thickness < .010) {
                    x1 = .005d;
                    y1 = .110d;
                    x2 = .010d;
                    y2 = .150d;
                } else if (m_thickness < .015) {
                    x1 = .010d;
                    y1 = .150d;
                    x2 = .015d;
                    y2 = .170d;
                } else if (m_thickness < .025) {
                    x1 = .015d;
                    y1 = .170d;
                    x2 = .025d;
                    y2 = .190d;
                } else if (m_thickness < .050) {
                    x1 = .025d;
                    y1 = .190d;
                    x2 = .050d;
                    y2 = .210d;
                } else if (m_thickness < .100) {
                    x1 = .050d;
                    y1 = .210d;
                    x2 = .100d;
                    y2 = .220d;
                } else {
                    x1 = .100d;
                    y1 = .220d;
                    x2 = .300d;
                    y2 = .230d;
                }

                val = DMath.calculateInterValue(xact, x1, x2, y1, y2);
            }
        } // PEDRA / AMPLITUDE/CANAIS-X: (0.20 - 1.00) / B: (3.70 - 1.80)
        else if (this.getId().equals(STONE_WALL)) {
            // Below the table's first thickness, the limit flag returns the first point's fixed
            // Rt. Without the flag, the code derives an equivalent conductivity from that point
            // (0.20 / r20) and divides the real thickness by it. Rt then scales linearly, so 0.10
            // m gives half of r20.
            if (m_thickness < 0.20) {
                // Com limite de intervalo, usa o valor fixo do extremo (0.20m)
                if (_limitITE54Interval) {
                    val = 0.10027027027027022;
                } else {
                    double r20 = 0.10027027027027022;
                    double lamb20 = 0.20 / r20;
                    val = m_thickness / lamb20;  // Valor Rt = Spessura com valor de LambdaT do extremo (0.20m)
                }
            } else if (m_thickness > 1.00) {
                if (_limitITE54Interval) {
                    val = 0.38555555555555554;
                } else {
                    double r100 = 0.38555555555555554;
                    double lamb100 = 1.00 / r100;
                    val = m_thickness / lamb100;  // Valor Rt = Spessura com valor de LambdaT do extremo (1.00m)
                }
            } else {
                // The table pairs thickness with a U value. The interpolated U is inverted and
                // reduced by 0.17 to give Rt. Example: 0.30 m lies halfway between 3.70 and 2.90,
                // giving 3.30, and 1/3.30 − 0.17 ≈ 0.1330.
                List<DMath.InterpolationItem> values = new ArrayList<>();
                DMath dm = new DMath();
                values.add(dm.new InterpolationItem(0.20d, 3.70d));
                values.add(dm.new InterpolationItem(0.40d, 2.90d));
                values.add(dm.new InterpolationItem(0.60d, 2.40d));
                values.add(dm.new InterpolationItem(0.80d, 2.10d));
                values.add(dm.new InterpolationItem(1.00d, 1.80d));

                double result = DMath.linearInterpolationResult(values, m_thickness, false);
                val = (1 / result) - 0.17;
            }
        } // PAREDES SIMPLES (ANTERIORES A 1960) / AMPLITUDE/CANAIS-X: (0.10 - 1.20) / B: (3.80 - 1.20)
        else if (this.getId().equals(SIMPLE_WALL_BEF1960)) {
            // Same structure as the stone wall, with range 0.10 to 1.20 m and its own U table.
            if (m_thickness < 0.10) {
                if (_limitITE54Interval) {
                    val = 0.09315789473684208;
                } else {
                    double r10 = 0.09315789473684208;
                    double lamb10 = 0.10 / r10;
                    val = m_thickness / lamb10;  // Valor Rt = Spessura com valor de LambdaT do extremo (0.10m)
                }
            } else if (m_thickness > 1.20) {
                if (_limitITE54Interval) {
                    val = 0.6633333333333333;
                } else {
                    double r120 = 0.6633333333333333;
                    double lamb120 = 1.20 / r120;
                    val = m_thickness / lamb120;  // Valor Rt = Spessura com valor de LambdaT do extremo (1.20m)
                }
            } else {
                List<DMath.InterpolationItem> values = new ArrayList<>();
                DMath dm = new DMath();
                values.add(dm.new InterpolationItem(0.10d, 3.80d));
                values.add(dm.new InterpolationItem(0.30d, 2.40d));
                values.add(dm.new InterpolationItem(0.60d, 1.80d));
                values.add(dm.new InterpolationItem(0.90d, 1.40d));
                values.add(dm.new InterpolationItem(1.20d, 1.20d));

                double result = DMath.linearInterpolationResult(values, m_thickness, false);
                val = (1 / result) - 0.17;
            }
        } // PAREDES SIMPLES (APARTIR DE 1960) / AMPLITUDE/CANAIS-X: (0.11 - 0.35) / B: (2.20 - 0.96)
        else if (this.getId().equals(SIMPLE_WALL_AFT1960)) {
            double lessThickness = 0.11d;
            double lessU = 2.20d;

            // Here the limited and unlimited cases below 0.11 m are split into two conditions. The
            // unlimited case computes the anchor Rt from lessU on each call: 1/2.20 − 0.17 ≈
            // 0.2845.
            if (m_thickness < 0.11 && _limitITE54Interval) {
                val = 0.28454545454545455;
            } else if (m_thickness < lessThickness) {
                double r15 = (1 / lessU) - 0.17;
                double lamb15 = lessThickness / r15;
                val = m_thickness / lamb15;  // Valor Rt = Spessura com valor de LambdaT do extremo(0.11m)
            } else if (m_thickness > 0.35) {
                if (_limitITE54Interval) {
                    val = 0.8716666666666667;
                } else {
                    double r35 = 0.8716666666666667;
                    double lamb35 = 0.35 / r35;
                    val = m_thickness / lamb35;  // Valor Rt = Spessura com valor de LambdaT do extremo (0.35m)
                }
            } else {
                List<DMath.InterpolationItem> values = new ArrayList<>();
                DMath dm = new DMath();
                // Pairs of equal U values make flat steps, and the U value drops across each 0.01
                // m gap between them. Example: 0.20 m reads 1.70, giving 1/1.70 − 0.17 ≈ 0.4182.
                values.add(dm.new InterpolationItem(0.11d, 2.20d));
                values.add(dm.new InterpolationItem(0.17d, 2.20d));
                values.add(dm.new InterpolationItem(0.18d, 1.70d));
                values.add(dm.new InterpolationItem(0.22d, 1.70d));
                values.add(dm.new InterpolationItem(0.23d, 1.30d));
                values.add(dm.new InterpolationItem(0.29d, 1.30d));
                values.add(dm.new InterpolationItem(0.30d, 1.10d));
                values.add(dm.new InterpolationItem(0.35d, 0.96d));

                double result = DMath.linearInterpolationResult(values, m_thickness, false);
                val = (1 / result) - 0.17;
            }
        } // Valores fixos de Rt
        else if (this.getId().equals(HORZ1)) {
            val = 0.24454545454545454;
        } else if (this.getId().equals(HORZ2)) {
            val = 0.11258064516129032;
        } else if (this.getId().equals(HORZ3)) {
            val = 0.12315789473684208;
        } else if (this.getId().equals(HORZ4)) {
            val = 0.15411764705882353;
        } else if (this.getId().equals(HORZ5)) {
            val = 0.24461538461538457;
        } else if (this.getId().equals(HORZ6)) {
            val = 0.0822222222222222;
        } else if (this.getId().equals(DOOR1)) {
            val = -0.033013698630137006;
        } else if (this.getId().equals(DOOR2)) {
            val = 0.0522222222222222;
        } else if (this.getId().equals(DOOR3)) {
            val = 0.20037037037037034;
        } else if (this.getId().equals(DOOR4)) {
            val = 0.23d;
        } else if (this.getId().equals(DOOR5)) {
            val = 0.23d;
        } // Materiais simples: calculáveis a partir do Lambda e da espessura
        else if (!m_isFixedWidth) {
            // Evitando divisão por zero
            if (m_cTherm == 0)
                m_cTherm = 0.001;

            // Example: 0.02 m at a conductivity of 0.04 gives Rt 0.5.
            val = m_thickness / m_cTherm;
        }

        if (_isResult)
            return DMath.roundResult(val, _isResult);
        else
            return val;
    }

    /**
     * Unrounded shortcut, equivalent to getRt(false, _type).
     */
    public double getRt(SurroundingPlaceTypeEn _type) {
        return getRt(false, _type);
    }

    /**
     * The "ME_01" id makes getRt use the air-space interpolation and makes showLambda return
     * false. The default thickness of 0.01 m therefore falls in the 0.010–0.015 bracket for
     * vertical and upper horizontal placement.
     */
    public static SurroundingMaterial getDefaultAirSpaceMaterial() {
        SurroundingMaterial mat = new SurroundingMaterial();
        mat.setId("ME_01");
        mat.setIsFixedWidth(false);

        List<String> groups = new ArrayList<>();
        groups.add("Espaços de ar não ventilados");
        mat.setGroups(groups);
        mat.setName("Caixa de ar (fluxo variável)");
        mat.setUnitName("-");
        mat.setUnitCode("-");
        mat.setUnitValue("-");

        mat.setDescription("(%= _obj.nome %)");

        return mat;
    }

    /**
     * Writes into the caller's object rather than returning a new one. __ID__ is always 0. The
     * physical fields are written for every conversion type, while name, id, description, groups
     * and unit labels are added only for TO_SAVE.
     */
    public void toJSon(JSONObject obj, JSonConvertTypeEn atype) {
        obj.put("__TYPE__", JSonObjectTypeEn.SOLUTIONS);
        obj.put("__ID__", 0);

        obj.put("CTherm", m_cTherm);
        obj.put("Mass", m_mass);
        obj.put("Thickness", m_thickness);
        obj.put("IsFixedWidth", m_isFixedWidth);

        if (atype == JSonConvertTypeEn.TO_SAVE) {
            obj.put("Name", m_name);
            obj.put("Id", m_Id);
            obj.put("Description", m_description);
            // The groups list object itself is put into the JSON object, not a copy.
            obj.put("Groups", n_groups);
            obj.put("UnitName", m_unitName);
            obj.put("UnitCode", m_unitCode);
            obj.put("UnitValue", m_unitValue);
        }
    }
}
