/*
 * Lists air-supply and extraction arrangements, each with a code, a description and an efficiency
 * factor returned by toEff; fromValue maps a stored code back to its arrangement.
 */
package net.dalranor.mproj.project.recs.den;

/**
 * Posição da ventilação e eficiência
 */
public enum VentilationPosTypeEn {
    
    /**
     * Codes run 1 to 15 in declaration order and match the number in each constant name.
     */
    T1(1,"Ventilação natural", 1.0),
    
    T2(2,"Insuflação pelo teto, ar frio", 1.0),
    
    T3(3, "Insuflação pelo teto e extracção junto ao pavimento, ar quente", 1.0),
    
    /**
     * The description is split over two literals joined with +; toName returns the joined text.
     */
    T4(4,"Insuflação pelo teto, de ar quente pelo menos 8ºC acima da temperatura " +
     "do local e extração/retorno pelo teto", 0.8),
    
    T5(5,"Insuflação pelo teto, de ar quente pelo menos 8ºC acima da temperatura do local " +
    "e extração/retorno pelo teto desde que o jacto insuflação tenha velocidade superior a 0.8m/s e alcance até 1.4m do pavimento", 1.0),
    
    T6(6,"Insuflação pelo teto, de ar quente pelo menos 8ºC acima da temperatura do local " +
    "e extração/retorno pelo teto desde que o jacto insuflação tenha velocidade inferior a 0.8m/s e alcance até 1.4m do pavimento", 0.8),
    
    T7(7,"Insuflação de ar frio junto ao pavimento e extração ou retorno junto ao teto, " +
    "desde que o jato de ar de insuflação, com uma velocidade de 0.8 m/s, tenha um alcance de 1.4m ou mais, em relação ao pavimento", 1.0),
    
    /**
     * At 1.2 this is the only factor above 1.0; the others range from 0.5 to 1.0.
     */
    T8(8,"Insuflação de ar frio a baixa velocidade junto ao pavimento e extração junto ao " +
     "teto, numa estratégia de ventilação do tipo deslocamento, proporcione um fluxo unidirecional e estratificação térmica", 1.2),
    
    T9(9, "Insuflação de ar quente junto ao pavimento e extração junto ao pavimento, no lado oposto do compartimento", 1.0),

    T10(10,"Insuflação de ar quente junto ao pavimento e extração/retorno junto ao teto", 0.7),
    
    T11(11,"Admissão natural de ar no lado oposto do compartimento em relação ao ponto de extração/retorno mecânica", 0.8),
    
    /**
     * T12, T13 and T14 share the lowest factor, 0.5.
     */
    T12(12,"Admissão natural de ar junto ao ponto de extração/retorno mecânica", 0.5),
    
    T13(13,"Insuflação de ar quente junto ao pavimento e extração/retorno junto ao teto, no mesmo lado do compartimento ou em localização próxima", 0.5),
    
    T14(14,"Insuflação de ar frio junto ao teto e extração/retorno junto ao pavimento, do mesmo lado do compartimento ou em localização próxima", 0.5),
    
    T15(15,"Ventilação natural (espaço interior)", 1.0);
    
    
    private int value;
    private String name;
    double eff= 0.0;
    
    VentilationPosTypeEn(int value, String name, double eff){
        this.value= value;
        this.name= name;
        this.eff = eff;
    }
    
    public String toName(){
        return name;
    }
    
    public int toValue(){
        return value;
    }
    
    /**
     * Returns the factor fixed at construction, for example 0.8 for T4 and T6 and 1.0 for T1.
     */
    public double toEff(){
        return eff;
    }
    
    /**
     * Scans all fifteen constants; a code outside 1 to 15, such as 0, returns null.
     */
    public static VentilationPosTypeEn fromValue(int value){
        
        for(VentilationPosTypeEn spt:VentilationPosTypeEn.values()){
            if(spt.toValue()==value){
                return spt;
            }
        }
        
        return null;
    }
}
