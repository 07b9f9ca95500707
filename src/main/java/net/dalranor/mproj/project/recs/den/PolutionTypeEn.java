package net.dalranor.mproj.project.recs.den;

/**
 * Poluição proveniente do edifício.
 */
public enum PolutionTypeEn {
    /**
     * The third value is the pollution flow of each class; pools use 20.0, the highest.
     */
    WITHOUT(1,"Sem actividades que envolvam a emissão de poluentes específicos", 3.0), // Sem emissão de poluentes
    
    WITH_NORMAL(2,"Com actividades que envolvam a emissão de poluentes específicos", 5.0),  // Com emissão de poluentes
    
    WITH_75_PERCENT(3,"Predominância (> 75%) de materiais de baixa emissão poluente", 2.0), // Predominância de materiais de baixa emissão poluente
    
    POOLS(4,"Piscinas (especificar a área do pano de água)", 20.0); //Poluição proveniente de piscinas
    
    
    private int value;
    private String name;
    /**
     * The flow has no getter here and is read directly inside the package.
     */
    double flow = 0;
    
    PolutionTypeEn(int value, String name, double flow){
        this.value= value;
        this.name= name;
        this.flow = flow;
    }
    
    public String toName(){
        return name;
    }
    
    public int toValue(){
        return value;
    }
    
    /**
     * Returns null when no constant has this code; codes run 1 to 4.
     */
    public static PolutionTypeEn fromValue(int value){
        
        for(PolutionTypeEn spt:PolutionTypeEn.values()){
            if(spt.toValue()==value){
                return spt;
            }
        }
        
        return null;
    }
    
    
}
