package net.dalranor.mproj.project.recs.den;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.den.CalculationModelEn;

/**
 * Tipo de equipamento/sistema.
 * A definição da regulamentação (sim/não) difere consoante o modelo de cálculo 
 * em causa.
 */
public enum EquipmentTypeEn {
    /**
     * The three flags give the regulated status for the DEC_2013 model, later models before
     * eJUL_2021, and eJUL_2021 onward, in that order.
     */
    AVAC(1,"Climatização", true, true, true), // Aquecimento, ventilação e ar condicionado - regulamentado
    HWS(2,"AQS/aquecimento de piscinas", true, true, true), // Preparação de água quente para uso sanitário - regulamentado
    D_HUMIFICATION(3,"Humificação/Desumificação", true, true, true), //Equipamento de humidificação e/ou desumidificação - regulamentado
    VENTILATION_AVAC(4,"Ventilação associada a climatização", true, true, true), // Ventilação onde exista equipamento de climatização associado - regulamentado
    VENTILATION_NO_AVAC(5,"Ventilação - outros", false, false, false), // Ventilação onde não exista equipamento de climatização associado - não regulamentado
    PUMP_AVAC(6,"Bombagem de sistemas de climatização", true, true, true), // Bombas de climatização - regulamentado
    PUMP_NO_AVAC(7,"Bombagem - outros", false, false, false), // Bombas exteriores à climatização - não regulamentado
    /**
     * Elevators and escalators are regulated only in the middle period; both the earliest and the
     * eJUL_2021 onward models treat them as not regulated.
     */
    ELEVATORS(8,"Elevadores", false, true, false), // Elevadores ascensores
    ESCALATOR(9,"Escadas/tapetes rolantes", false, true, false), // Escadas mecânicas/tapetes rolantes
    COOLING_EQUIP(10,"Equipamento de frio", false, false, false), // Equipamentos frigoríficos - não regulamentado
    DEFAULT(11,"Outros equipamentos e sistemas", false, false, false); // Outros equipamentos e sistemas - não regulamentado
    
    
    private int value;
    private String name;
    private boolean regulatedBefore2016;
    private boolean regulatedAfter2016;
    private boolean regulatedAfter2021;
    
    EquipmentTypeEn(int value, String name, boolean regPrev, boolean regAfter, boolean aReg2021){
        this.value= value;
        this.name= name;
        this.regulatedBefore2016 = regPrev;
        this.regulatedAfter2016 = regAfter;
        this.regulatedAfter2021 = aReg2021;
    }
    
    /**
     * Leaves out AVAC and HWS, so the list has the other nine types in declaration order; a new
     * list is built on each call.
     */
    public static List<EquipmentTypeEn> toChooseList(){
        
        List<EquipmentTypeEn> retLst = new ArrayList<EquipmentTypeEn>();
        
         for(EquipmentTypeEn qt:EquipmentTypeEn.values()){
            if( qt!=EquipmentTypeEn.AVAC && qt!=EquipmentTypeEn.HWS )
                retLst.add(qt);
        }
        
        return retLst; 
    }
    
    public String toName(){
        return name;
    }
    
    public int toValue(){
        return value;
    }
    
    /**
     * Tests eJUL_2021 first by code comparison, so every model whose code is equal or higher uses
     * the 2021 flag. Only eDEC_2013 falls to the earliest flag, and any other model uses the
     * middle one.
     */
    public boolean toRegulated(CalculationModelEn aCalculationModelEn){
        if( aCalculationModelEn.toValue()>=CalculationModelEn.eJUL_2021.toValue() )
            return regulatedAfter2021;
        
        else if( aCalculationModelEn != CalculationModelEn.eDEC_2013 )
            return regulatedAfter2016;
        else
            return regulatedBefore2016;
    }
    
    /**
     * Returns null for codes outside 1 to 11.
     */
    public static EquipmentTypeEn fromValue(int value){
        
        for(EquipmentTypeEn spt:EquipmentTypeEn.values()){
            if(spt.toValue()==value){
                return spt;
            }
        }
        
        return null;
    }
}
