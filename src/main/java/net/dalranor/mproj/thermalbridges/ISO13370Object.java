/*
 * Holds the inputs for a floor or basement in contact with the soil, tied to one Surrounding: slab
 * area and perimeter with their formula text, soil type, wall thickness, floor U value, vertical
 * and horizontal edge insulation, and an optional basement depth and wall U. Several getters
 * prefer values derived from the surrounding's area or solution over the stored field, depending
 * on whether that surrounding is vertical or lower horizontal, so the stored field acts as a
 * fallback. Values travel through toJSon and updateFromJSon under matching keys and are copied
 * between objects by copyFrom. Rf, Rw, Ubf and Ubw come from LinearThermalBridgeData applied to
 * this object.
 */
package net.dalranor.mproj.thermalbridges;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.thermalbridges.den.PavementInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.SoilTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONObject;

public class ISO13370Object implements Cloneable {
    //AREA E PERÍMETROS
    public double grossPavementArea = 0;
    /**
     * Text of the formula the area was entered with, kept beside the number; null until set.
     */
    public String grossPavementAreaFormula = null;
    public double outerPerimeter = 0;
    public String outerPerimeterFormula = null;

    //PARAMETROS GERAIS
    public SoilTypeEn soilType = SoilTypeEn.UNKNOWN;
    /**
     * This default applies only while the surrounding is not vertical or has no solution; see
     * getExternalWallThickness.
     */
    public double externalWallThickness =0.30;

    //LAJE
    public double floorUf=0.5; //Coeficiente U do pavimento (em contacto com um espaço exterior)
    public PavementInsulationPosEn floorInsulationPos = PavementInsulationPosEn.NONE;

    //CONTENÇAO PERIMETRAL
    public double verticalIsulationDepth = 0.5; //Profundidade (até ao terreno exterior)
    public double verticalInsulationThickness = 0.03; //Espessura do isolamento;
    public double verticalInsulationLambda = 0.037; //Condutibilidade térmica do isolamento

    //LAJE SOBRE BETÃO
    public double horizontalIsulationDepth = 0.5; //Profundidade (até ao terreno exterior)
    public double horizontalInsulationThickness = 0.03; //Espessura do isolamento;
    public double horizontalInsulationLambda = 0.037; //Condutibilidade térmica do isolamento

    //CASO EXISTA UMA CAVE
    public boolean cavePavement=false;
    /**
     * Read back through getPavementMedDepth only while cavePavement is true; otherwise it is kept
     * but reads as 0.
     */
    public double pavementMedDepth = 2.8; //Profundidade média (até ao terreno exterior) das caves
    /**
     * Fallback for getCaveExtWallUw when no vertical surrounding solution is available.
     */
    public double caveExtWallUw = 0.5; //Coeficiente U das paredes exteriores da cave
 

    /**
     * copyFrom and getGrossPavementArea need this to be non-null, while the thickness and U
     * getters fall back to the stored fields when it is null.
     */
    public Surrounding associatedSurrounding = null;



    /**
     * Every other field keeps its default; the surrounding may be replaced later through
     * setAssociatedSurrounding.
     */
    public ISO13370Object(Surrounding aAssociatedSurrounding) {
        associatedSurrounding = aAssociatedSurrounding;
    }

    /**
     * Which fields are taken depends on this object's surrounding. For a vertical surrounding,
     * wall thickness, basement flag and floor insulation position are kept and floorUf is copied;
     * for any other place type the reverse holds. Area, wall thickness and floor U are read
     * through the source's getters, so a source with a lower horizontal or vertical surrounding
     * supplies values derived from that surrounding, not its stored fields.
     */
    public void copyFrom(ISO13370Object othISO13370) {
        boolean isCurrrentAWall = false;
        if (associatedSurrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL) isCurrrentAWall = true;


        this.grossPavementAreaFormula = othISO13370.getGrossPavementAreaFormula();
        this.grossPavementArea = othISO13370.getGrossPavementArea();
        this.outerPerimeterFormula = othISO13370.getOuterPerimeterFormula();
        this.outerPerimeter = othISO13370.getOuterPerimeter();
        this.soilType = othISO13370.getSoilType();
        if (! isCurrrentAWall) this.externalWallThickness = othISO13370.getExternalWallThickness(false);
        if (! isCurrrentAWall) this.cavePavement = othISO13370.isCavePavement();
        if (! isCurrrentAWall) this.floorInsulationPos = othISO13370.getFloorInsulationPos();

        if (isCurrrentAWall) this.floorUf = othISO13370.getFloorUf(false);
        this.verticalIsulationDepth = othISO13370.getVerticalIsulationDepth();
        this.verticalInsulationThickness = othISO13370.getVerticalInsulationThickness();
        this.verticalInsulationLambda = othISO13370.getVerticalInsulationLambda();
        this.horizontalIsulationDepth = othISO13370.getHorizontalIsulationDepth();
        this.horizontalInsulationThickness = othISO13370.getHorizontalInsulationThickness();
        this.horizontalInsulationLambda = othISO13370.getHorizontalInsulationLambda();
              // Basement depth and wall U are read from the raw fields, so a depth stored while
              // the source has no basement is still copied instead of the 0 its getter would
              // return.
              this.pavementMedDepth = othISO13370.pavementMedDepth;
        this.caveExtWallUw = othISO13370.caveExtWallUw;
    }

    /**
     * Object.clone copies the fields one by one, so the clone shares the same Surrounding, enum
     * constants and formula strings as this object.
     */
    @Override
    public ISO13370Object clone() throws CloneNotSupportedException {
        return (ISO13370Object)super.clone();
    }


    /**
     * Writes the stored fields, not the derived getter values, under the keys updateFromJSon
     * reads, plus a __TYPE__ marker. Enum fields are put as the enum objects themselves.
     */
    public void toJSon(JSONObject json, JSonConvertTypeEn atype) {
        json.put("__TYPE__", JSonObjectTypeEn.ISO13370);
        json.put("GrossPavementArea", grossPavementArea);
        json.put("GrossPavementAreaFormula", grossPavementAreaFormula);
        json.put("OuterPerimeter", outerPerimeter);
        json.put("OuterPerimeterFormula", outerPerimeterFormula);
        json.put("SoilType", soilType);
        json.put("ExternalWallThickness", externalWallThickness);
        json.put("FloorUf", floorUf);
        json.put("FloorInsulationPos", floorInsulationPos);
        json.put("VerticalIsulationDepth", verticalIsulationDepth);
        json.put("VerticalInsulationThickness", verticalInsulationThickness);
        json.put("VerticalInsulationLambda", verticalInsulationLambda);
        json.put("HorizontalIsulationDepth", horizontalIsulationDepth);
        json.put("HorizontalInsulationThickness", horizontalInsulationThickness);
        json.put("HorizontalInsulationLambda", horizontalInsulationLambda);
        json.put("CavePavement", cavePavement);
        json.put("PavementMedDepth", pavementMedDepth);
        json.put("CaveExtWallUw", caveExtWallUw);
    }

    /**
     * Sets each field whose key is present; absent keys leave the field unchanged, and unknown
     * keys, including __TYPE__, are skipped. Each value is cast to the field's exact type, so
     * numbers must be Double objects and the enum keys must hold enum instances, as toJSon puts
     * them. Any other type throws ClassCastException, and a null numeric or boolean value throws
     * NullPointerException on unboxing.
     */
    public void updateFromJSon(JSONObject json) {
        //Engine - Leitura do JSon com o conteúdo dos opções
        Set set = json.entrySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry m = (Map.Entry) iter.next();
            String key = (String) m.getKey();
            switch (key) {
                case "GrossPavementArea":
                    grossPavementArea = (Double) m.getValue();
                    break;
 
                case "GrossPavementAreaFormula":
                    grossPavementAreaFormula = (String) m.getValue();
                    break;
                case "OuterPerimeter":
                    outerPerimeter = (Double) m.getValue();
                    break;
                case "OuterPerimeterFormula":
                    outerPerimeterFormula = (String) m.getValue();
                    break;
                case "SoilType":
                    soilType = (SoilTypeEn) m.getValue();
                    break;
                case "ExternalWallThickness":
                    externalWallThickness = (Double) m.getValue();
                    break;
                case "FloorUf":
                    floorUf = (Double) m.getValue();
                    break;
                case "FloorInsulationPos":
                    floorInsulationPos = (PavementInsulationPosEn) m.getValue();
                    break;

                case "VerticalIsulationDepth":
                    verticalIsulationDepth = (Double) m.getValue();
                    break;
                case "VerticalInsulationThickness":
                    verticalInsulationThickness = (Double) m.getValue();
                    break;
                case "VerticalInsulationLambda":
                    verticalInsulationLambda = (Double) m.getValue();
                    break;
                case "HorizontalIsulationDepth":
                    horizontalIsulationDepth = (Double) m.getValue();
                    break;
                case "HorizontalInsulationThickness":
                    horizontalInsulationThickness = (Double) m.getValue();
                    break;case "HorizontalInsulationLambda":
                    horizontalInsulationLambda = (Double) m.getValue();
                    break;
                case "CavePavement":
                    cavePavement = (Boolean)m.getValue();
                    break;
                case "PavementMedDepth":
                    pavementMedDepth = (Double) m.getValue();
                    break;
                case "CaveExtWallUw":
                    caveExtWallUw = (Double) m.getValue();
                    break;
            }
        }
    }


    /**
     * For a lower horizontal surrounding the area comes from the surrounding itself, and the
     * stored value and its setter do not affect the result; otherwise the stored value is
     * returned. getPlaceType is called without a null check, so a surrounding must be set.
     */
    public double getGrossPavementArea() {
        if (associatedSurrounding.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) return associatedSurrounding.getArea(true);
        return grossPavementArea;
    }

    public void setGrossPavementArea(double aGrossPavementArea) {
        grossPavementArea = aGrossPavementArea;
    }

    public String getGrossPavementAreaFormula() {
        return grossPavementAreaFormula;
    }

    public void setGrossPavementAreaFormula(String aGrossPavementAreaFormula) {
        grossPavementAreaFormula = aGrossPavementAreaFormula;
    }

    public double getOuterPerimeter() {
        return outerPerimeter;
    }

    public void setOuterPerimeter(double aOuterPerimeter) {
        outerPerimeter = aOuterPerimeter;
    }

    public String getOuterPerimeterFormula() {
        return outerPerimeterFormula;
    }

    public void setOuterPerimeterFormula(String aOuterPerimeterFormula) {
        outerPerimeterFormula = aOuterPerimeterFormula;
    }

    public SoilTypeEn getSoilType() {
        return soilType;
    }

    public void setSoilType(SoilTypeEn aSoilType) {
        soilType = aSoilType;
    }

    /**
     * Precision comes from the GENERAL_DECPLACE preference (default 4), or from RESULT_DECPLACE
     * (default 2) when isResult is true. For a vertical surrounding with a solution, the
     * solution's thickness is passed through DMath.roundf at that precision; with no surrounding,
     * another place type or no solution, the stored thickness is returned as it is.
     */
    public double getExternalWallThickness(boolean isResult) {
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE",4);
        if (isResult) decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE",2);

        if ((associatedSurrounding != null) && (associatedSurrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL)) {
            SurroundingSolution sol = associatedSurrounding.getSolution();
            if (sol != null) return DMath.roundf(sol.getThickness(false, false),decPlaces);
        }
        return externalWallThickness;
    }

    public void setExternalWallThickness(double aExternalWallThickness) {
        externalWallThickness = aExternalWallThickness;
    }

     /**
      * Uses the same precision rule as getExternalWallThickness, but the derived case is a lower
      * horizontal surrounding: its solution's external U, for the ventilation type
      * SurroundingKernel reports for that surrounding, is rounded and returned. Otherwise the
      * stored floorUf comes back unrounded.
      */
     public double getFloorUf(boolean isResult) {
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE",4);
        if (isResult) decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE",2);

        if ((associatedSurrounding != null) && (associatedSurrounding.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)) {
            SurroundingSolution sol = associatedSurrounding.getSolution();
            if (sol != null) return DMath.roundf(sol.getExternalU(SurroundingKernel.getSurroundingVentilationType(associatedSurrounding),false),decPlaces);
        }
        return floorUf;
    }

    public void setFloorUf(double afloorUf) {
        floorUf = afloorUf;
    }

    public PavementInsulationPosEn getFloorInsulationPos() {
        return floorInsulationPos;
    }

    public void setFloorInsulationPos(PavementInsulationPosEn aFloorInsulationPos) {
        floorInsulationPos = aFloorInsulationPos;
    }

    public double getVerticalIsulationDepth() {
        return verticalIsulationDepth;
    }

    public void setVerticalIsulationDepth(double aVerticalIsulationDepth) {
        verticalIsulationDepth = aVerticalIsulationDepth;
    }

    public boolean isCavePavement() {
        return cavePavement;
    }

    public void setCavePavement(boolean aCavePavement) {
        cavePavement = aCavePavement;
    }

    /**
     * With no basement the result is 0 even though the default stored depth is 2.8; the stored
     * depth is kept, so setting the flag back to true restores it.
     */
    public double getPavementMedDepth() {
        if (cavePavement) return pavementMedDepth;
        else return 0;
    }

    public void setPavementMedDepth(double aPavementMedDepth) {
        pavementMedDepth = aPavementMedDepth;
    }

    /**
     * Derived from a vertical surrounding's solution external U with the same precision and
     * ventilation-type rules as getFloorUf; the stored caveExtWallUw is returned only when that
     * value is not available.
     */
    public double getCaveExtWallUw(boolean isResult) {
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE",4);
        if (isResult) decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE",2);

        if ((associatedSurrounding != null) && (associatedSurrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL)) {
            SurroundingSolution sol = associatedSurrounding.getSolution();
            if (sol != null) return DMath.roundf(sol.getExternalU(SurroundingKernel.getSurroundingVentilationType(associatedSurrounding),false),decPlaces);
        }
        return caveExtWallUw;
    }

    public void setCaveExtWallUw(double aCaveExtWallUw) {
        caveExtWallUw = aCaveExtWallUw;
    }


    /**
     * Rf, Rw, Ubf and Ubw are computed by LinearThermalBridgeData from this object. The overloads
     * without an argument pass isResult as false.
     */
    public double getRf() {
        return LinearThermalBridgeData.getRf(this);
     }
 
    public double getRw() {
        return LinearThermalBridgeData.getRw(this);
     }

    public double getUbf() {
        return getUbf(false);
    }

    public double getUbf(boolean isResult) {
        return LinearThermalBridgeData.getUbf(this,isResult);
    }

    public double getUbw() {
        return getUbw(false);
    }
    public double getUbw(boolean isResult) {
        return LinearThermalBridgeData.getUbw(this,isResult);
    }

    public double getVerticalInsulationThickness() {
        return verticalInsulationThickness;
    }

    public void setVerticalInsulationThickness(double aVerticalInsulationThickness) {
        verticalInsulationThickness = aVerticalInsulationThickness;
    }

    public double getVerticalInsulationLambda() {
        return verticalInsulationLambda;
    }

    public void setVerticalInsulationLambda(double aVerticalInsulationLambda) {
        verticalInsulationLambda = aVerticalInsulationLambda;
    }

    public double getHorizontalIsulationDepth() {
        return horizontalIsulationDepth;
    }

    public void setHorizontalIsulationDepth(double aHorizontalIsulationDepth) {
        horizontalIsulationDepth = aHorizontalIsulationDepth;
    }

    public double getHorizontalInsulationThickness() {
        return horizontalInsulationThickness;
    }

    public void setHorizontalInsulationThickness(double aHorizontalInsulationThickness) {
        horizontalInsulationThickness = aHorizontalInsulationThickness;
    }

    public double getHorizontalInsulationLambda() {
        return horizontalInsulationLambda;
    }

    public void setHorizontalInsulationLambda(double aHorizontalInsulationLambda) {
        horizontalInsulationLambda = aHorizontalInsulationLambda;
    }


    public Surrounding getAssociatedSurrounding() {
        return associatedSurrounding;
    }

    /**
     * Replacing the surrounding changes which getters return derived values and which fields
     * copyFrom takes.
     */
    public void setAssociatedSurrounding(Surrounding aAssociatedSurrounding) {
        associatedSurrounding = aAssociatedSurrounding;
    }


}
