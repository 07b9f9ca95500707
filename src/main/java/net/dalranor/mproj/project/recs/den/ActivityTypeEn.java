package net.dalranor.mproj.project.recs.den;

/**
 * Nível de actividade dos ocupantes, com o caudal de ar e o ganho térmico
 * associados a cada nível.
 */
public enum ActivityTypeEn {

    /**
     * NONE uses zero air flow and zero heat gain, so any sum over occupants gets nothing from it.
     */
    NONE(0,"Sem ocupação", 0.0, 0.0), // Nenhum
    
    SLEEP(1,"Sono", 16.0, 0.8),     // Sono
    
    REST(2,"Descanso",  20.0, 1.0),    // Repouso
    
    SEDENTARY(3,"Sedentária",  24.0, 1.2),     // Sedentaria
    
    MODERATE(4,"Moderada",  35.0, 1.75),    // Moderada
    
    LIGHT_HIGH(5,"Ligeiramente alta", 49.0, 2.5), // Ligeiramente alta
    
    HIGH(6,"Alta", 98.0, 5.0), // Alta 
    
    KINDERGARTEN(7,"Salas de jardins de infância e Creches", 28.0, 1.4); // Salas de jardins de infância e Creches
    
    
    private int value;
    private String name;
    double airFlow = 0.0;
    double heatGain = 0.0;
    
    ActivityTypeEn(int value, String name, double airFlow, double heatGain){
        this.value= value;
        this.name= name;
        this.airFlow = airFlow;
        this.heatGain = heatGain;
    }
    
    public String toName(){
        return name;
    }
    
    public int toValue(){
        return value;
    }
    
    public double toAirFlow() {
        return airFlow;
    }
    
    public double toHeatGain() {
        return heatGain;
    }
    
    /**
     * Maps a stored integer code back to its level; codes run 0 to 7 and NONE is 0, not null.
     */
    public static ActivityTypeEn fromValue(int value){
        
        // Linear scan over all constants; returns null when no constant carries this code, so
        // callers must handle null.
        for(ActivityTypeEn spt:ActivityTypeEn.values()){
            if(spt.toValue()==value){
                return spt;
            }
        }
        
        return null;
    }
    
    /**
     * Matches the exact display text, case-sensitive; null or any other text gives null.
     */
    public static ActivityTypeEn fromName(String name){
        
        for(ActivityTypeEn spt:ActivityTypeEn.values()){
            if(spt.toName().equals(name) )
                return spt;
        }
        
        return null;
    }
}
