package net.dalranor.plang.js.pt;

import net.dalranor.mproj.thermalbridges.LinearThermalBridge;

/**
 * SOLUÇÃO JAVASCRIPT DE UMA PONTE TÉRMICA LINEAR
 */
public class PonteTermicaLinearJS{
    private LinearThermalBridge ptl = null;
    
    /**
     * Package-private, so only classes in this package can build one; the bridge is stored as
     * given and never checked for null, so any getter would then fail.
     */
    PonteTermicaLinearJS(LinearThermalBridge ptl) {
        this.ptl = ptl;
    }

    /**
     * Obtem o comprimento da ponte térmica linear
     * @return Comprimento
     */
    public double getComprimento(){
        return this.ptl.gettBridgeLength();
    }
    
    /**
     * Obtem a espessura da parede onde se encontra a ponte térmica Linear
     * @return Espessura da parede
     */
    public double getEspessuraParede(){
        return this.ptl.getWallThickness();
    }
    
    /**
     * Obtem a espessura do pavimento onde se encontra a ponte térmica Linear
     * @return Espessura do Pavimento
     */
    public double getEspessuraPavimento(){
        return this.ptl.getSlabThickness();
    }
    
    /**
     * Obtem o local não aquecido associado à ponte térmica linear
     * @return Local Não aquecido ou nulo se não existir
     */
    public EspacoNaoUtilJS getLocalNaoAquecido(){
        // Returns null instead of a wrapper when there is no unheated space, so scripts must test
        // the result before using it.
        if(this.ptl.getNotHPlace() == null){
            return null;
        }
        
        return new EspacoNaoUtilJS(this.ptl.getNotHPlace());
    }
    
    /**
     * Obtem o nome da ponte
     * @return Nome da ponte
     */
    public String getNome(){
        return this.ptl.getName();
    }
    
    /**
     * Obtem a opção diversa da ponte térmica linear
     * @return Opção diversa
     */
    public boolean getOpcaoDiversa(){
        return this.ptl.isDiverseChecked();
    }
    
    /**
     * Obtem o tipo de posição do isolamento na parede
     * @return Posição do isolamento na parede
     */
    public String getPosicaoIsolParede(){
        // Gives the enum's toString() form, meant for comparisons; the "Txt" variant below gives
        // the display name instead.
        return this.ptl.getWallInsulationPos().toString();
    }
    
    /**
     * Obtem o nome do tipo de posição do isolamento na parede
     * @return Posição do isolamento na parede
     */
    public String getPosicaoIsolParedeTxt(){
        // Display name of the same position; keep it in step with getPosicaoIsolParede so both
        // describe the same value.
        return this.ptl.getWallInsulationPos().toName();
    }
    
    /**
     * Obtem a posição do isolamento no pavimento
     * @return Posição do isolamento no pavimento
     */
    public String getPosicaoIsolLaje(){
        return this.ptl.getSlabInsulationPos().toString();
    }
    
    /**
     * Obtem o nome do tipo de posição do isolamento na laje
     * @return Posição do isolamento na laje
     */
    public String getPosicaoIsolLajeTxt(){
        return this.ptl.getSlabInsulationPos().toName();
    }
    
    /** 
     * Obtem o valor de Psi para a ponte térmica linear
     * @return Valor de Psi
     */
    public double getPsi(){
        return this.ptl.getPsiValue();
    }
    
    /**
     * Obtem o tipo de ponte térmica linear
     * @return Tipo de ponte térmica linear
     */
    public String getTipoPTL(){
        // Internal identifier of the bridge type, as opposed to the readable name from
        // getTipoPTLTxt.
        return this.ptl.getType().toString();
    }
    
    /**
     * Obtem o nome do tipo de ponte térmica linear
     * @return Tipo de ponte térmica linear
     */
    public String getTipoPTLTxt(){
        return this.ptl.getType().toName();
    }
    
    /**
     * Obtem o coeficiente de transmissão térmica (U) da parede onde está a ponte térmica linear
     * @return Coeficiente U da parede
     */
    public double getUParede(){
        return this.ptl.getWallU();
    }
    
    /**
     * Obtem o valor do isolamento do pavimento
     * @return Isolamento do pavimento
     */
    public double getValorIsolamentoPavimento(){
        return this.ptl.getSlabInsR();
    }
    
    /**
     * Verifica se a ponte térmica linear tem teto falso
     * @return True se existe ou False caso contrário
     */
    public boolean getPossuiTetoFalso(){
        return this.ptl.isHasFalseCeiling();
    }
    
    /**
     * Verifica se o isolamento encosta ao caixilho
     * @return True enconsta ao caixilho ou False caso contrario
     */
    public boolean getIsolamentoEncostaCaixilho(){
        return this.ptl.isInsulationTouchesWindow();
    }
    
    /**
     * Obtem o método de cálculo da ponte térmica linear
     * @return Metodo de cálculo
     */
    public String getMetodoCalculo(){
        // Only the display name of the calculation method is exposed here; unlike the other enums,
        // there is no identifier form.
        return this.ptl.getMethodType().toName();
    }
}
