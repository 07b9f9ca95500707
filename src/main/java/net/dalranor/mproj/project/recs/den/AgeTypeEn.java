/*
 * Lists age bands, each holding a numeric code, a display label and two factors read back through
 * toAdu and toDeltaM; fromValue turns a stored code back into its band.
 */
package net.dalranor.mproj.project.recs.den;

/**
 * Escalão etário
 */
public enum AgeTypeEn {

    YEARS_3(1,"3 anos", 0.65, 0.19),     // até 3 anos    
    
    YEARS_6(2,"até 6 anos", 0.80, 0.14), // até 6 anos 
    
    /**
     * Code 6 is out of sequence, so codes do not follow declaration order and ordinal() cannot
     * replace toValue().
     */
    YEARS_9(6,"até 9 anos", 1.1, 0.09),  // até 9 anos
    
    YEARS_11(3,"até 11 anos",  1.3, 0.07),     // até 11 anos
    
    YEARS_14(4,"até 14 anos",  1.6, 0.05),    // até 14 anos
    
    YEARS_18(5,"mais de 14 anos",  1.8, 0.00); // mais de 14 anos
    
    
    private int value;
    private String name;
    double adu = 0.0;
    double deltam = 0.0;
    
    AgeTypeEn(int value, String name, double adu, double deltaM){
        this.value= value;
        this.name= name;
        this.adu = adu;
        this.deltam = deltaM;
    }
    
    public String toName(){
        return name;
    }
    
    public int toValue(){
        return value;
    }
    
    public double toAdu(){
        return adu;
    }
    
    public double toDeltaM(){
        return deltam;
    }
    
    /**
     * Scans all bands in turn; any code outside 1 to 6 yields null.
     */
    public static AgeTypeEn fromValue(int value){
        
        for(AgeTypeEn spt:AgeTypeEn.values()){
            if(spt.toValue()==value){
                return spt;
            }
        }
        
        return null;
    }
}
