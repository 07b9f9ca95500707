package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.den.GlassJunctionEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.utils.JSonUtils;

import org.json.simple.JSONObject;

/**
 * Representa uma solução de janela nesta classe
 * estão todos os elementos da janela: caixilho,
 * vidro e coeficientes U da janela.
 */
public class WindowSolutionItem extends DescriptionObject implements Cloneable {

    private double[] m_uwFixedOpn; // Coeficiente de transmissão térmica da janela em vão fixo
    private double[] m_uwSwivelOpn; // Coeficiente de transmissão térmica da janela em vão girátoria
    private double[] m_uwRunOpn; // Coeficiente de transmissão térmica da janela em vão correr
    private double m_uwAll; // Coeficiente de transmissão térmica da janela
    private boolean m_onlyOneU; // Marca se o coeficiente U é único ou alterna com o tipo de vão
    private double m_hardcodedFgValue; // Se tiver um valor manual de fg, temos este valor associado
    private boolean m_isHardcodedFg; // fg especificado pelo utilizador
    private double m_hardcodedGValue; // Se tiver um valor manual de g, temos este valor associado
    private boolean m_isHardcodedG; // g especificado pelo utilizador

    // Caixilho e vidro
    private Frame m_frame;
    private Glass m_glass;

    // Lista de grupos a que pertence
    private List<String> m_groups;

    private boolean m_calculationByIso10077 = false;

    // ITE50 interpolation options
    private boolean m_interpolationITE50TableValues;
    private int m_interpolationITE50TableAirLayerThickness = 6;
    /**
     * Identificador na base de dados.
     *
     * É uma propriedade que não é exportada
     * via JSON.
     */
    public int idTable;

    /**
     * Construtor
     */
    public WindowSolutionItem() {
        super();

        // TODO: usar as traduções
        // Atualiza a descrição por defeito
        setDescription("(% if (_obj.caixilho != null) {%)(%= _c.txt(_obj.caixilho) %)(%}%), com (% if (_obj.vidro != null) {%)(%= _c.txt(_obj.vidro) %)(%} %)");

        // Four values, one for each night protection type, in the order getUValue indexes them.
        m_uwFixedOpn = new double[]{5,5,5,5};
        m_uwSwivelOpn = new double[]{5,5,5,5};
        m_uwRunOpn = new double[]{5,5,5,5};

        // -1 marks a single U that has not been set.
        m_uwAll = -1;
        m_onlyOneU = false;

        // -1 marks that no manual value is set; it is only read when the matching flag is true.
        m_hardcodedFgValue = -1;
        m_isHardcodedFg = false;
        m_hardcodedGValue = -1;
        m_isHardcodedG = false;

        m_frame = null;
        m_glass = null;

        m_groups = new ArrayList<>();

        idTable = -1;
    }

    /**
     * Clona a solução, copiando a lista de grupos,
     * os coeficientes U, o caixilho e o vidro.
     */
    @Override
    public WindowSolutionItem clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the lists, arrays, frame and glass below are
        // replaced with copies to keep the clone independent.
        final WindowSolutionItem obj = (WindowSolutionItem)super.clone();

        // Goes through setGroups, so an override of it in a subclass also runs on the clone.
        obj.setGroups(new ArrayList<>(m_groups));
        obj.m_uwFixedOpn = m_uwFixedOpn.clone();
        obj.m_uwSwivelOpn = m_uwSwivelOpn.clone();
        obj.m_uwRunOpn = m_uwRunOpn.clone();

        if (m_frame != null)
            obj.m_frame = m_frame.clone();
        if (m_glass != null)
            obj.m_glass = m_glass.clone();
        return obj;
    }
    /**
     * Funções auxiliares para que o utilizador
     * possa consultar os dados importantes da
     * janela
     */
    public GlassJunctionEn getGlassJunction() {
        // With no glass, METAL is reported, while getGlassJunctionPsi treats a missing glass as
        // OTHER.
        if (m_glass != null)
            return m_glass.getGlassJunction();
        else
            return GlassJunctionEn.METAL;
    }
    /**
     * Without glass the value is dropped, so a later get will not return it.
     */
    public void setGlassJunction(GlassJunctionEn aGlassJunction) {
        if (m_glass != null)
            m_glass.setGlassJunction(aGlassJunction);
    }
    /**
     * The parameter is not read; both overloads give the same result.
     */
    public double getGlassJunctionPsi(boolean aHardcoded) {
        double val = 0.0;
        GlassJunctionEn glassJunction = GlassJunctionEn.OTHER;

        if (m_glass != null) {
            val = m_glass.getGlassJunctionPsi();
            glassJunction = m_glass.getGlassJunction();
        }

        // With OTHER, or with no glass, the value stored in the glass is returned unchanged; it is
        // 0.0 when there is no glass.
        if (glassJunction == GlassJunctionEn.OTHER)
            return val;

        // The table value replaces the stored one only when the frame material name matches one of
        // these exact strings. Any other name keeps the glass value. Example: a metal frame with a
        // metal junction and low-emissivity glass gives 0.05.
        if (m_frame != null) {
            // With no glass, the junction is OTHER and the method has already returned, so the
            // later null checks on m_glass cannot fail here.
            if (m_frame.getFrameMaterial().getName().equals("Madeira") ||
                    m_frame.getFrameMaterial().getName().equals("Plástico")) {
                if (glassJunction == GlassJunctionEn.METAL) {
                    val = 0.06;
                    if (m_glass != null && m_glass.isLowEmissivity())
                        val = 0.08;
                } else if (glassJunction == GlassJunctionEn.PLASTIC) {
                    val = 0.05;
                    if (m_glass != null && m_glass.isLowEmissivity())
                        val = 0.06;
                }
            } else if (m_frame.getFrameMaterial().getName().equals("Metal")) {
                if (glassJunction == GlassJunctionEn.METAL) {
                    val = 0.02;
                    if (m_glass != null && m_glass.isLowEmissivity())
                        val = 0.05;
                } else if (glassJunction == GlassJunctionEn.PLASTIC) {
                    val = 0.01;
                    if (m_glass != null && m_glass.isLowEmissivity())
                        val = 0.04;
                }
            } else if (m_frame.getFrameMaterial().getName().equals("Metal com corte térmico") ||
                    m_frame.getFrameMaterial().getName().equals("Sem caixilho")) {
                if (glassJunction == GlassJunctionEn.METAL) {
                    val = 0.08;
                    if (m_glass != null && m_glass.isLowEmissivity())
                        val = 0.11;
                } else if (glassJunction == GlassJunctionEn.PLASTIC) {
                    val = 0.06;
                    if (m_glass != null && m_glass.isLowEmissivity())
                        val = 0.08;
                }
            }
        }

        return val;
    }
    public double getGlassJunctionPsi() {
        return getGlassJunctionPsi(false);
    }
    public void setGlassJunctionPsi(double aGlassJunctionPsi) {
        if (m_glass != null)
            m_glass.setGlassJunctionPsi(aGlassJunctionPsi);
    }

    public boolean isCalculationByIso10077() {
        return m_calculationByIso10077;
    }
    public void setCalculationByIso10077(boolean aCalculationByIso10077) {
        m_calculationByIso10077 = aCalculationByIso10077;
    }

    /**
     * Devolve o coeficiente U da janela
     * @param aOpenType tipo de vão
     * @param aNprot tipo de proteção noturna
     */
    public double getUValue(OpeningTypeEn aOpenType, NOcclusionEn aNprot) {
        // When only one U is set, the opening type and night protection are ignored and m_uwAll is
        // returned as is, even while it still holds -1 from the constructor.
        if (m_onlyOneU)
            return m_uwAll;

        // Any opening type other than SWIVEL or FIXED, null included, uses the sliding-window
        // values.
        double [] luse = m_uwRunOpn;
        if (aOpenType == OpeningTypeEn.SWIVEL)
            luse = m_uwSwivelOpn;
        if (aOpenType == OpeningTypeEn.FIXED)
            luse = m_uwFixedOpn;

        // Index follows the order of the U arrays: 0 no device, 1 opaque curtain, 2 high
        // permeability, 3 low permeability. NONE and null both fall to 0.
        int item = 0;
        if (aNprot == NOcclusionEn.OPAQUE_COURTAIN)
            item = 1;
        if (aNprot == NOcclusionEn.HIGH_PERMEABILITY)
            item = 2;
        if (aNprot == NOcclusionEn.LOW_PERMEABILITY)
            item = 3;

        // An array set with fewer than four values throws ArrayIndexOutOfBoundsException here for
        // the later protection types.
        return luse[item];
    }
    /** Devolve o valor de g do Vidro */
    public double getGlassG() {
        // The manual value takes priority over the glass, even when a glass is set.
        if (m_isHardcodedG)
            return m_hardcodedGValue; // Valor manual
        else {
            // With no glass, g is 0.
            if (m_glass == null)
                return 0;
            return m_glass.getG();
        }
    }
    /** Devolve o valor de Fg do Caixilho */
    public double getFrameFg() {
        if (m_isHardcodedFg)
            return m_hardcodedFgValue; // Valor manual
        else {
            // With no frame, Fg is 1.
            if (m_frame == null)
                return 1;
            return m_frame.getFg();
        }
    }
    public double[] getUwFixedOpn() {
        return m_uwFixedOpn;
    }
    /**
     * U para a janela em vão fixo.
     *
     * A expectativa é que sejam sempre 4
     * valores alinhados pela ordem da proteção
     * noturna: 0 sem dispositivo, 1 cortina opaca,
     * 2 permeabilidade elevada e 3 permeabilidade baixa
     * @param aUwFixedOpn
     */
    public void setUwFixedOpn(double[] aUwFixedOpn) {
        // Stores the array passed in without copying it, so later changes by the caller show up in
        // this object.
        m_uwFixedOpn = aUwFixedOpn;
    }

    public double[] getUwSwivelOpn() {
        return m_uwSwivelOpn;
    }
    /**
     * U para a janela em vão girátoria.
     *
     * A expectativa é que sejam sempre 4
     * valores alinhados pela ordem da proteção
     * noturna: 0 sem dispositivo, 1 cortina opaca,
     * 2 permeabilidade elevada e 3 permeabilidade baixa
     * @param aUwSwivelOpn
     */
    public void setUwSwivelOpn(double[] aUwSwivelOpn) {
        m_uwSwivelOpn = aUwSwivelOpn;
    }
    /**
     * U para a janela em vão de correr.
     *
     * A expectativa é que sejam sempre 4
     * valores alinhados pela ordem da proteção
     * noturna: 0 sem dispositivo, 1 cortina opaca,
     * 2 permeabilidade elevada e 3 permeabilidade baixa
     * @param aUwRunOpn
     */
    public void setUwRunOpn(double[] aUwRunOpn) {
        m_uwRunOpn = aUwRunOpn;
    }

    public double[] getUwRunOpn() {
        return m_uwRunOpn;
    }

    public double getUwAll() {
        return m_uwAll;
    }
    /**
     * Se for definido apenas um coeficiente U
     * então é definido aqui
     * @param aUwAll
     */
    public void setUwAll(double aUwAll) {
        m_uwAll = aUwAll;
    }

    public boolean isOnlyOneU() {
        return m_onlyOneU;
    }
    public void setOnlyOneU(boolean aOnlyOneU) {
        // Turning the single U off resets m_uwAll to -1, so turning it back on later needs a new
        // setUwAll call.
        if (!aOnlyOneU)
            m_uwAll = -1;
        m_onlyOneU = aOnlyOneU;
    }

    public double getHardcodedFgValue() {
        return m_hardcodedFgValue;
    }
    public void setHardcodedFgValue(double aHardcodedFgValue) {
        m_hardcodedFgValue = aHardcodedFgValue;
    }

    public boolean isHardcodedFg() {
        return m_isHardcodedFg;
    }
    public void setHardcodedFg(boolean aIsHardcodedFg) {
        m_isHardcodedFg = aIsHardcodedFg;
    }

    public double getHardcodedGValue() {
        return m_hardcodedGValue;
    }
    public void setHardcodedGValue(double aHardcodedGValue) {
        m_hardcodedGValue = aHardcodedGValue;
    }

    public boolean isHardcodedG() {
        return m_isHardcodedG;
    }
    public void setHardcodedG(boolean aIsHardcodedG) {
        m_isHardcodedG = aIsHardcodedG;
    }

    public Frame getFrame() {
        return m_frame;
    }
    public void setFrame(Frame aFrame) {
        m_frame = aFrame;
    }
    /**
     * Recebe o vidro
     * @param aGlass
     */
    public void setGlass(Glass aGlass) {
        m_glass = aGlass;
    }
    public Glass getGlass() {
        return m_glass;
    }

    public List<String> getGroups() {
        return m_groups;
    }
    /**
     * Define a lista de grupos
     * @param aGroups
     */
    public void setGroups(List<String> aGroups) {
        // Keeps the caller's list reference; clone is the only place that makes a copy.
        m_groups = aGroups;
    }

    /** Se a interpolação está ativa */
    public boolean isInterpolationITE50TableValues() {
        return m_interpolationITE50TableValues;
    }
    /** Ativa a interpolação */
    public void setInterpolationITE50TableValues(boolean aValue) {
        if (m_interpolationITE50TableValues == aValue)
            return;
        m_interpolationITE50TableValues = aValue;
    }

    /** Devolve o valor de espessura do ar */
    public int getInterpolationITE50TableAirLayerThickness() {
        return m_interpolationITE50TableAirLayerThickness;
    }
    public void setInterpolationITE50TableAirLayerThickness(int aValue) {
        if (m_interpolationITE50TableAirLayerThickness == aValue)
            return;
        m_interpolationITE50TableAirLayerThickness = aValue;
    }

    // JSon interface
    public void toJSon(JSONObject obj, JSonConvertTypeEn atype) {
        // __ID__ is always written as 0, and idTable is never exported.
        obj.put("__TYPE__", JSonObjectTypeEn.WINDOW_SOLUTION_ITEM);
        obj.put("__ID__", 0);

        obj.put("UwFixedOpn", JSonUtils.jsonArrayFromArrayOfDouble(m_uwFixedOpn));
        obj.put("UwSwivelOpn", JSonUtils.jsonArrayFromArrayOfDouble(m_uwSwivelOpn));
        obj.put("UwRunOpn", JSonUtils.jsonArrayFromArrayOfDouble(m_uwRunOpn));

        obj.put("UwAll", m_uwAll);
        obj.put("OnlyOneU", m_onlyOneU);

        obj.put("HardcodedFgValue", m_hardcodedFgValue);
        obj.put("IsHardcodedFg", m_isHardcodedFg);

        obj.put("HardcodedGValue", m_hardcodedGValue);
        obj.put("IsHardcodedG", m_isHardcodedG);

        obj.put("CalculationByIso10077", m_calculationByIso10077);


        obj.put("InterpolationITE50TableValues", m_interpolationITE50TableValues);
        obj.put("InterpolationITE50TableAirLayerThickness", m_interpolationITE50TableAirLayerThickness);


        // Frame and glass must be set before this call; a null one throws NullPointerException.
        JSONObject frameJson = new JSONObject();
        m_frame.toJSon(frameJson, atype);
        obj.put("Frame", frameJson);

        JSONObject glassJson = new JSONObject();
        m_glass.toJSon(glassJson, atype);
        obj.put("Glass", glassJson);

        // Groups and identity fields are written only when saving.
        if (atype == JSonConvertTypeEn.TO_SAVE) {
            obj.put("Groups", m_groups);

            obj.put("Name", m_name);
            obj.put("Id", m_Id);
            obj.put("Description", m_description);
        }
    }
}
