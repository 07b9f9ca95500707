package net.dalranor.plang.js.pt;

import net.dalranor.mproj.inertia.InertiaData;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.calc.recs.RecsReferenceValues;
import net.dalranor.mproj.project.calc.reh.DL118RefereceValues;
import net.dalranor.mproj.project.den.UnitTypeEn;

/**
 * Utilizado para recolher dados relacionado com as regras regulamentares do REH e RECS
 */
public class RegulamentoJS extends DescriptionObject{
    private boolean isReh = false;
    private boolean isRecs = false;
    private Unit m_unit = null;
    
    public RegulamentoJS(Unit aUnit){
        m_unit = aUnit;
        // A null unit makes this throw, since its type is read right away.
        if (aUnit.getUnitType() == UnitTypeEn.EHSC) {
            isReh = true;
        }
        else {
            isRecs = true;
        }
    }
    
    
    /**
     * Retorna o valor máximo de U permitido em função da Envolvente Opaca indicada.
     * 
     * @param aEnv Envolvente Opaca
     * @return
     */
    public double uMaximoEnvolvente(EnvolventeOpacaJS aEnv) {
        if (isReh) {
            // Both branches call the same limit, so the maximum U does not depend on the
            // regulation.
            return DL118Limits.getSurroundingMaxU(m_unit, aEnv.getBaseObject());
        }
        else if (isRecs) {
            return DL118Limits.getSurroundingMaxU(m_unit, aEnv.getBaseObject());
        }
        
        // Cannot be reached, because the constructor always sets one flag; it only satisfies the
        // compiler's need for a return.
        return 0;
    }
    
    
    /**
     * Obtem o valor de referência em função de uma Envolvente Opaca.
     * @param aEnv Envolvente Opaca
     * @return 
     */
    public double uReferenciaEnvolvente(EnvolventeOpacaJS aEnv) {
        if (isReh) {
            return DL118RefereceValues.getElementRehBaseReferenceValue(aEnv.getBaseObject());
        }
        else if (isRecs) {
            return RecsReferenceValues.getElementReferenceValue(aEnv.getBaseObject());

        }
        
        return 0;
    }
    
    /**
     * Obtem o valor de referência em função de uma Janela.
     * @param aJanela Janela
     * @return 
     */
    public double uReferenciaJanela(JanelaJS aJanela) {
        if (isReh) {
            return DL118RefereceValues.getElementRehBaseReferenceValue(aJanela.getBaseObject());
        }
        else if (isRecs) {
            // The RECS reference value depends on the window's unit, not on the window itself.
            return RecsReferenceValues.getWindowReferenceValue(aJanela.getBaseObject().getUnit());
        }
        
        return 0;
    }

    
    /**
     * Retorna o valor máximo de g para uma janela
     * @param janela Janela com a respectiva especificação
     * @return 
     */
    public double gMaximo(JanelaJS janela){
        if(isReh) {
            return DL118Limits.getMaxWindowGtFoFf(janela.getBaseObject());
        }
        else if (isRecs) {
            // The RECS maximum is a single value that does not depend on the window.
            return DL118Limits.getRecsMaxWindowGtFoFf();
        }
        
        return 0;
    }
    
    /**
     * Retorna o valor máximo de gT tabelado para uma janela
     * @param janela
     * @return 
     */
    public double gTMaximoTabela(JanelaJS janela){
        if (isReh) {
            return DL118Limits.getRehMaxWindowTableGtFromWindow(janela.getBaseObject());
        }
        else if (isRecs) {
            return DL118Limits.getRecsMaxWindowTableGtFromWindow(janela.getBaseObject());
        }
        return 0;
    }
    
    /**
     * Retorna o valor alterado máximo para g-valor
     * @param janela
     * @return 
     */
    public double gTAlteradoMaximo(JanelaJS janela){
        if (isReh) {
            return DL118Limits.getRehMaxWindowChangedGtFoFfFromWindow(janela.getBaseObject());
        }
        // Only REH defines a changed gT maximum; RECS units always get 0.
        return 0;
    }
    
    
    /**
     * Retorna a massa máxima possivel de introduzir num elemento de inercia com base no tipo de elemento.
     * @param eminer
     * @return Massa máxima
     */
    public double massaMaximaElemento(ElementoMassaInerciaJS eminer){
        // Depends only on the element type; true is passed through unchanged.
        return InertiaData.getMaxInertiaMass(eminer.getBaseObject().getElementType(), true);
    }
}
