/*
 * Models one linear thermal bridge of a project: its slab and wall settings, a psi value and a
 * length, with conversion to and from JSON, an import model and an importer interface. Each
 * instance takes a numeric id from the shared static counter sLtbNumber, and restoring an id moves
 * that counter past it so later ids do not repeat it. The psi value is the stored one when flagged
 * as hardcoded, otherwise LinearThermalBridgeData computes it from this object. The length is
 * either the stored value or, for two bridge types with contour data attached, a sum that the
 * inner WindowContourData builds from window and door sizes found in its Unit.
 */
package net.dalranor.mproj.thermalbridges;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.thermalbridges.den.LTBMethodTypeEn;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.importer.LTBridgeImporterInterface;

import org.json.simple.JSONObject;

public class LinearThermalBridge     extends DescriptionObject implements Cloneable{
    /**
     * Three-way choice for the simplified calculation, each constant carrying a numeric value and
     * a display name; the lookups below return null when nothing matches, so callers must handle a
     * null result.
     */
    static public enum SimplifiedMethodEn{
        eBY_PROJECT(0,"De acordo com as opções"),
        eSIMPLIFIED(1,"Sim"),
        eNOT_SIMPLIFIED(2,"Não"); 
       
        /* localize! */
        private int mValue;
        private String mName;
        
        
        SimplifiedMethodEn(int aValue,String aName){
            mValue = aValue;
            mName = aName;
        }
        public String toName(){
            return mName;
        }
        
        
        /**
         * Scans all constants for a matching ordinal; an out-of-range ordinal such as 5 falls
         * through the loop and yields null.
         */
        static public SimplifiedMethodEn fromOrdinal(int aOrdinal){
            for (SimplifiedMethodEn spt: values()){
                if (spt.ordinal() == aOrdinal) return spt;
            }
            return null;
        }
        /**
         * Matches on the display name with an exact, case-sensitive equals, not on the constant
         * name, so passing "eSIMPLIFIED" returns null while "Sim" returns eSIMPLIFIED.
         */
        static public SimplifiedMethodEn fromName(String aValue){
            for (SimplifiedMethodEn spt:values() ){
                if ( spt.toName().equals(aValue)) return spt;
            }
            return null;
        }
    }
    
    
    /**
     * Shared by every instance and never decremented; the constructor and resetObjectNumberId read
     * and increment it, and setObjectNumberId only ever raises it.
     */
    static public int sLtbNumber = 0; //increment every time when a linear thermal bridge is inicialized
    /* 
     * Window data necessary to calculate the plane contour of the window
     *  - win contour defines which sides of each window touch planes
     *  - door contour defines which sides of each door touch planes
     *  - plusLenght is a plus lenght added to the contour total
     */
    public class WindowContourData implements Cloneable {
        /**
         * Keys are window names resolved through mUnit; each value is a four-character flag string
         * in the order left, top, right, bottom, where any character other than '0' counts that
         * side, so "1010" counts only the two vertical sides.
         */
        public Map<String,String> mWinContours = new HashMap(); //define if windows touches one plane, more or none (format ****) left - top - right - bottom
        public Map<String,String> mDoorContours = new HashMap(); //define if door touches one plane, more or none (format ****) left - top - right - bottom
        public double mPlusLenght = 0.0; //plus length added to the contour total
        public String mPlusLengthFormula = null; //formula that must be parsed to get plus Length if it is defined
        /**
         * Added twice, once per end, to a window's top side when that window has a blind box and
         * blind-box lengths are requested.
         */
        public double mBbExtendLength = 0.0; //Store the Extend Length of a Window BB extended
        public int mVersion = 0;
        public Unit mUnit = null;
        
        /**
         * The unit is kept for name lookups only; with a null unit every window and door length
         * below comes out as 0.0.
         */
        public WindowContourData (Unit aUnit){
            mUnit = aUnit;
        }
        
        @Override
        public WindowContourData clone() throws CloneNotSupportedException{
            // super.clone copies the doubles, the formula, the version and the unit reference; the
            // two maps are then copied so editing a clone's contours leaves the original
            // untouched.
            WindowContourData obj = (WindowContourData) super.clone();
            obj.mWinContours = new HashMap(this.mWinContours);
            obj.mDoorContours = new HashMap(this.mDoorContours);
            return obj;
        }
        
        /**
         * The key names, including the spelling "WinContourns" and "DoorContourns", must stay
         * identical to those read in updateFromJSon or saved data stops restoring.
         */
        public void toJSon(JSONObject aJson,JSonConvertTypeEn atype){
            aJson.put("WinContourns",this.mWinContours);
            aJson.put("DoorContourns",this.mDoorContours);
            aJson.put("PlusLength",this.mPlusLenght);
            aJson.put("PlusLengthFormula",this.mPlusLengthFormula);
            aJson.put("BbExtendLength",this.mBbExtendLength);
            aJson.put("Version",this.mVersion);
        }  
        /**
         * Unknown keys are ignored and missing keys keep their current values; each cast expects
         * the exact type written by toJSon, so a Long where a Double or Integer is expected throws
         * ClassCastException. The maps are taken over by reference, not copied.
         */
        public void updateFromJSon(JSONObject aJson){
            Iterator<Map.Entry<String,String>> iter = aJson.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                String key = (String) entry.getKey();

                switch(key) {
                    case "WinContourns": this.mWinContours = (Map) entry.getValue(); break;
                    case "DoorContourns": this.mDoorContours = (Map) entry.getValue(); break;
                    case "PlusLength": this.mPlusLenght = (Double) entry.getValue(); break;
                    case "PlusLengthFormula": this.mPlusLengthFormula = (String) entry.getValue();break;
                    case "BbExtendLength" : this.mBbExtendLength = (Double) entry.getValue();break;
                    case "Version": this.mVersion = (Integer) entry.getValue(); break;
                }

            }
        }
        
        /**
         * Sums the plus length, every listed window without blind-box extensions and every listed
         * door, then rounds with DMath.roundf to two places; names that no longer exist in the
         * unit add 0.0.
         */
        public double getContourTotalLength(){
            double total = this.mPlusLenght;
            
            for (String key:this.mWinContours.keySet()) total += getWindowLength(key,false);
            for (String key:this.mDoorContours.keySet()) total += getDoorLength(key);
            
            return DMath.roundf(total,2);
        }
        
        /**
         * Same sum as getContourTotalLength but with blind-box extensions on window tops; when
         * mVersion is non-zero the whole total, plus length included, is doubled. Example: plus
         * 0.0, one window "0100" 1.5 wide with a blind box, extension 0.2, one equal, version 1
         * gives (1.5 + 0.4) * 2 = 3.8.
         */
        public double getBBTotalLength(){
            double total = this.mPlusLenght;
            
            for (String key:this.mWinContours.keySet()) total += getWindowLength(key,true);
            for (String key:this.mDoorContours.keySet()) total += getDoorLength(key);
            if (mVersion != 0) total *= 2.0;
            
            return DMath.roundf(total,2);
        }
        public double getWindowLength(String aWinName,boolean aIsBlindBox){
            double val = 0.0;
            // Returns 0.0 without a unit or when the name is not a window of that unit.
            if (this.mUnit == null) return val;
            
            Window win = this.mUnit.getWindowByName(aWinName);
            if (win == null) return val;
            String type = mWinContours.get(aWinName);
            
            boolean left = false;
            boolean top = false;
            boolean rigth = false;
            boolean bottom = false;
    
            // A flag string that is null or not exactly four characters leaves every side off, so
            // the window adds 0.0 instead of throwing.
            if (type != null && type.length() == 4 ){
                char cleft = type.charAt(0);
                if (cleft != '0') left = true;
                char ctop = type.charAt(1);
                if (ctop != '0') top = true;
                char crigth = type.charAt(2);
                if (crigth != '0') rigth = true;
                char cbottom = type.charAt(3);
                if (cbottom != '0') bottom = true;
            }

            double height = win.getHeight();
            double width = win.getWidth();
            if (left) val += height;
            if (top) {
                val += width;
                // Extensions attach only to the top side, so a window whose top flag is '0' never
                // gets them even with a blind box.
                if (win.getBlindBoxPerm() != BlindBoxPermEn.eNONE && aIsBlindBox) val += 2.0 * mBbExtendLength; //add Blind box extensions
            }
            if (rigth) val += height;
            if (bottom) val += width;
                  
            // Scales by the count of identical windows. Example: "1010" with height 1.2 and 2
            // equal windows gives (1.2 + 1.2) * 2 = 4.8.
            val *= win.getNumberOfEquals();
            
            return DMath.roundf(val,2);
        }
        /**
         * Mirrors getWindowLength for doors, looked up as Surroundings of the unit, with no
         * blind-box term and the side total scaled by getEqualParts.
         */
        public double getDoorLength(String aDoorName){
            double val = 0.0;
            if (this.mUnit == null) return val;
            
            Surrounding surr = this.mUnit.getSurroundingByName(aDoorName);
            if (surr == null) return val;
            String type = mDoorContours.get(aDoorName);
            
            boolean left = false;
            boolean top = false;
            boolean rigth = false;
            boolean bottom = false;
    
            // As for windows, a missing or malformed flag string counts no side.
            if (type != null && type.length() == 4 ){
                char cleft = type.charAt(0);
                if (cleft != '0') left = true;
                char ctop = type.charAt(1);
                if (ctop != '0') top = true;
                char crigth = type.charAt(2);
                if (crigth != '0') rigth = true;
                char cbottom = type.charAt(3);
                if (cbottom != '0') bottom = true;
            }

            double height = surr.getHeight();
            double width = surr.getWidth();
            if (left) val += height;
            if (top) {
                val += width;
            }
            if (rigth) val += height;
            if (bottom) val += width;
                  
            val *= surr.getEqualParts();
            
            return DMath.roundf(val,2);
        }
    }
    
    public double mSlabThickness = 0.0; // m
    public double mWallThickness = 0.0; // m
    public double mWallU = 0.0; // W/m2K
    /**
     * Defaults to 1.0, unlike the other numeric inputs, which start at 0.0.
     */
    public double mSlabInsR = 1.0; // (m2K)/W
    public boolean mIsTBridgeFormulaDefined = false; //if the length formula is defined or not
    public boolean mDiverseChecked = false;
    
    public TBridgeTypeEn mType = TBridgeTypeEn.DUAS_PAR_VERTICAIS;
    
    public WallInsulationPosEn mWallInsulationPos = WallInsulationPosEn.CENTER;
    public SlabInsulationPosEn mSlabInsulationPos = SlabInsulationPosEn.SUPERIOR;
    
    public boolean mHasFalseCeiling = false;
    
    public double mPsiValue = 0.0;
    /**
     * When true, getPsiValue returns mPsiValue as stored instead of computing it.
     */
    public boolean mIsThePsiHardcoded = false; //if it is an original value for the thermal bridge
    
    public double mTBridgeLength = 0.0;//length of thermal bridge
    public String mTBridgeLenFormula = null;
    
    public NHPlace mNotHPlace = null;
    public boolean mInsulationTouchesWindow = false;
    
    public LTBMethodTypeEn mMethodType = LTBMethodTypeEn.TABLE;
    public SimplifiedMethodEn mSimplifiedCalculation =  SimplifiedMethodEn.eBY_PROJECT; 
    
    //LINEAR THERMAL BRIDGE - CONTOUR DATA
    public WindowContourData mContData = null;
    
    /* Main Object number Id*/
    private int mObjectNumberId = 0; //the linear thermal bridge id
    /* constructor*/
    public LinearThermalBridge(){
        // Takes the current counter value and then increments it, so instances built in sequence
        // get consecutive ids.
        mObjectNumberId = LinearThermalBridge.sLtbNumber++;
    }
    
    /* set object Id*/
    public void setObjectNumberId(int id){
        // Raises the counter past the given id so the next new instance does not reuse it.
        // Example: counter 3 and id 7 leave the counter at 8; id 2 leaves it at 3.
        mObjectNumberId = id;
        if (LinearThermalBridge.sLtbNumber <= mObjectNumberId) {
            LinearThermalBridge.sLtbNumber = mObjectNumberId+1;
        }
    }
    /*get object Id*/
    public int getObjectNumberId(){
        return mObjectNumberId;
    }
    /* reset object Id*/
    public void resetObjectNumberId(){
        // Gives this object a fresh id from the counter, which a clone needs because clone keeps
        // the source's id.
        mObjectNumberId = LinearThermalBridge.sLtbNumber++;
    }
    
    /* update data from importModel */
    public void fromImportModel(DendrawImportModel.LTBridgeImportModel aModel,Unit aUnit){
        // Copies the name, formula and type; the length is replaced only when exp4j can build and
        // evaluate the formula, and any failure, including a null formula, leaves the previous
        // length as it was.
        this.m_name = aModel.name;
        this.mTBridgeLenFormula = aModel.formula;
        try{
            Calculable calc = new ExpressionBuilder(this.mTBridgeLenFormula).build();
            double res = calc.calculate();
            this.mTBridgeLength = res;
        } catch ( Exception e){
            
        }
        // An empty place name keeps the current not-heated place rather than clearing it; enuname
        // must not be null.
        if (!aModel.enuname.isEmpty())
            this.mNotHPlace = aUnit.getNotHeatedPlaceByName(aModel.enuname);
        this.mType = aModel.type;
    }
    
    /* harvest data toJson*/
    public void toJSon(JSONObject aJson,JSonConvertTypeEn type) {
        
        // Enum fields are put in as enum objects and the not-heated place only by name, so
        // updateFromJSon needs the same Unit to resolve it again.
        aJson.put("__ID__",mObjectNumberId);
        aJson.put("Name",this.m_name);
        aJson.put("SlabThickness",this.mSlabThickness);
        aJson.put("WallThickness",this.mWallThickness);
        aJson.put("WallU",this.mWallU);
        aJson.put("SlabInsR",this.mSlabInsR);
        aJson.put("IsTBridgeFormulaDefined",this.mIsTBridgeFormulaDefined);
        aJson.put("DiverseChecked",this.mDiverseChecked);
        aJson.put("Type",this.mType);
        aJson.put("WallInsulationPos",this.mWallInsulationPos);
        aJson.put("SlabInsulationPos",this.mSlabInsulationPos);
        aJson.put("HasFalseCeiling",this.mHasFalseCeiling);
        aJson.put("PsiValue",this.mPsiValue);
        aJson.put("IsThePsiHarcoded",this.mIsThePsiHardcoded);
        aJson.put("TBridgeLength",this.mTBridgeLength);
        aJson.put("TBridgeLenFormula",this.mTBridgeLenFormula);
        
        aJson.put("InsulationTouchesWindow",this.mInsulationTouchesWindow);
        
        aJson.put("MethodType",this.mMethodType);
        
        if (mNotHPlace != null) 
            aJson.put("NotHeatedPlace",this.mNotHPlace.m_name);
        else
            aJson.put("NotHeatedPlace",null);
        
        // A null entry is written rather than omitting the key, so reading it back clears any
        // contour data on the target.
        if (this.mContData != null) {
            JSONObject cobj = new JSONObject();
            this.mContData.toJSon(cobj,type);
            aJson.put("ContData",cobj);
        }
        else {
            aJson.put("ContData",null);
        }     
    }
    /* update data from json*/
    public void updateFromJSon(JSONObject aJson,Unit aUnit){
        
        // Each key is handled on its own, so entry order does not matter; unknown keys are skipped
        // and absent keys keep current values. Casts require the stored object types, enums
        // included, or ClassCastException is thrown.
        Iterator<Map.Entry<String,String>> iter = aJson.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            String key = (String) entry.getKey();

            switch(key) {
                case "Name":this.m_name = (String) entry.getValue(); break;
                case "__ID__": 
                            // The restored id goes through setObjectNumberId, which raises the
                            // shared counter past it when needed.
                            this.setObjectNumberId((Integer) entry.getValue());
                           
                         break; 
                case "SlabThickness": this.mSlabThickness = (Double) entry.getValue(); break;
                case "WallThickness": this.mWallThickness = (Double) entry.getValue(); break;
                case "WallU": this.mWallU = (Double) entry.getValue(); break;
                case "SlabInsR": this.mSlabInsR = (Double) entry.getValue(); break;
                case "IsTBridgeFormulaDefined": this.mIsTBridgeFormulaDefined = (Boolean) entry.getValue(); break;
                case "DiverseChecked": this.mDiverseChecked = (Boolean) entry.getValue(); break;
                case "Type": this.mType = (TBridgeTypeEn) entry.getValue(); break;
                case "WallInsulationPos": this.mWallInsulationPos = (WallInsulationPosEn) entry.getValue(); break;
                case "SlabInsulationPos": this.mSlabInsulationPos = (SlabInsulationPosEn) entry.getValue(); break;
                case "HasFalseCeiling": this.mHasFalseCeiling = (Boolean) entry.getValue(); break;
                case "PsiValue": this.mPsiValue = (Double) entry.getValue(); break;
                case "IsThePsiHarcoded": this.mIsThePsiHardcoded = (Boolean) entry.getValue(); break;
                case "TBridgeLength": this.mTBridgeLength = (Double) entry.getValue(); break;
                case "TBridgeLenFormula": this.mTBridgeLenFormula = (String) entry.getValue(); break;
                case "InsulationTouchesWindow": this.mInsulationTouchesWindow = (Boolean) entry.getValue(); break;
                case "MethodType": this. mMethodType = (LTBMethodTypeEn) entry.getValue();break;
                
                case "NotHeatedPlace":
                    // A non-null name is resolved through aUnit, which must then be non-null; a
                    // name the unit does not know yields whatever its lookup returns.
                    String sid = (String) entry.getValue();
                    if (sid == null) this.mNotHPlace = null;
                    else this.mNotHPlace = aUnit.getNotHeatedPlaceByName(sid);
                    break;
                case "ContData":
                    JSONObject cobj = (JSONObject) entry.getValue();
                    if (cobj != null) {
                        // Existing contour data is updated in place and keeps its own unit; only
                        // when none exists is a new one bound to aUnit.
                        if (this.mContData == null) this.mContData = new WindowContourData(aUnit);
                        this.mContData.updateFromJSon(cobj);
                    }
                    else this.mContData = null;
                         
                         break;                     
            }
        }       
    }
    
    /* clone object*/
    @Override
    public LinearThermalBridge clone() throws CloneNotSupportedException{
        // The copy keeps the same id and shares the not-heated place, while the contour data is
        // cloned so its maps are independent.
        LinearThermalBridge obj = (LinearThermalBridge) super.clone();
        obj.mObjectNumberId = this.mObjectNumberId;
        if (this.mContData != null) obj.mContData = this.mContData.clone();
         
        return obj;
    }
    
    public void toInterface(LTBridgeImporterInterface aInter){
        aInter.m_name = this.getName();
        aInter.m_type = this.mType;
        aInter.m_nhspaceName = "";
        if (this.mNotHPlace != null)
            aInter.m_nhspaceName = this.mNotHPlace.getName();
        
        // -1.0 marks the length as not exported; the stored length is sent only when the formula
        // is non-null and empty.
        aInter.m_lenght = -1.0;
        if (this.mTBridgeLenFormula != null &&
                this.mTBridgeLenFormula.isEmpty() ) 
            aInter.m_lenght = this.mTBridgeLength;
    }
    
    public void fromInterface(LTBridgeImporterInterface aInter,Unit aUnit){
        this.setName(aInter.m_name);
        this.mType = aInter.m_type;
        // The place is looked up only for a non-empty name, else the current place stays; the
        // length is taken only when above -1.0, so the -1.0 marker leaves the stored length
        // unchanged.
        if (!aInter.m_nhspaceName.isEmpty()) 
            this.mNotHPlace = aUnit.getNotHeatedPlaceByName(aInter.m_nhspaceName);
        if (aInter.m_lenght > -1.0) 
            this.mTBridgeLength = aInter.m_lenght;
    }
    
    public TBridgeTypeEn getType() {
        return mType;
    }

    public void setType(TBridgeTypeEn aType) {

        mType = aType;

    }

    public WallInsulationPosEn getWallInsulationPos() {
        return mWallInsulationPos;
    }

    public void setWallInsulationPos(WallInsulationPosEn aWallInsulationPos) {
        mWallInsulationPos = aWallInsulationPos;
    }

    public SlabInsulationPosEn getSlabInsulationPos() {
        return mSlabInsulationPos;
    }

    public void setSlabInsulationPos(SlabInsulationPosEn aSlabInsulationPos) {
        mSlabInsulationPos = aSlabInsulationPos;
    }

    public boolean isHasFalseCeiling() {
        return mHasFalseCeiling;
    }

    public void setHasFalseCeiling(boolean aHasFalseCeiling) {
        mHasFalseCeiling = aHasFalseCeiling;
    }

    /**
     * With aIsResult passed through to LinearThermalBridgeData when the psi is not hardcoded; the
     * stored mPsiValue is ignored in that case.
     */
    public double getPsiValue(boolean aIsResult) {
        if (this.mIsThePsiHardcoded) 
            return this.mPsiValue;
        else {
            return LinearThermalBridgeData.getLTBridgePsi(this,aIsResult);
        }    
    }
    
    /**
     * Same as getPsiValue(false).
     */
    public double getPsiValue() {
        return this.getPsiValue(false);
    }

    public void setPsiValue(double aPsiValue) {
        mPsiValue = aPsiValue;
    }

    public boolean isThePsiHardcoded() {
        return mIsThePsiHardcoded;
    }

    public void setThePsiHarcoded(boolean aIsThePsiHardcoded) {
        mIsThePsiHardcoded = aIsThePsiHardcoded;
    }

    /**
     * Derived length for the two contour-based types when contour data exists; every other case
     * returns the stored mTBridgeLength, as getTBridgeLength always does.
     */
    public double gettBridgeLength() {
        if (this.mContData != null && mType == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL) 
            return this.mContData.getContourTotalLength();
        else if (this.mContData != null && mType == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE) 
            return this.mContData.getBBTotalLength();
        
        return mTBridgeLength;
    }

    /**
     * Stores without the negative check that setTBridgeLength applies.
     */
    public void settBridgeLength(double aTBridgeLength) {
        this.mTBridgeLength = aTBridgeLength;
    }
 
    public String gettBridgeLenFormula() {
        return this.mTBridgeLenFormula;
    }

    public void settBridgeLenFormula(String aTBridgeLenFormula) {
        this.mTBridgeLenFormula = aTBridgeLenFormula;
    }
    
    public NHPlace getNotHPlace() {
        return mNotHPlace;
    }

    public void setNotHPlace(NHPlace aNotHPlace) {
        mNotHPlace = aNotHPlace;
    }
    
    public boolean isInsulationTouchesWindow() {
        return mInsulationTouchesWindow;
    }

    public void setInsulationTouchesWindow(boolean aInsulationTouchesWindow) {
        mInsulationTouchesWindow = aInsulationTouchesWindow;
    }

    public LTBMethodTypeEn getMethodType() {
        return mMethodType;
    }

    public void setMethodType(LTBMethodTypeEn aMethodType) {
        mMethodType = aMethodType;
    }

    public WindowContourData getContourData() {
        return this.mContData;
    }

    public void setContourData(WindowContourData aData) {
        this.mContData = aData;
    }
    
    public double getSlabThickness() {
        return mSlabThickness;
    }

    /**
     * Zero is accepted; only negative thickness raises EUserException and leaves the field
     * unchanged.
     */
    public void setSlabThickness(double aSlabThickness) throws EUserException {
        if (aSlabThickness < 0.0) 
            throw new EUserException("O valor da espessura do pavimento não pode ser inferior a 0");
        this.mSlabThickness = aSlabThickness;
    }

    public double getWallThickness() {
        return mWallThickness;
    }

    /**
     * Negative values raise EUserException before assignment, so the previous thickness is kept.
     */
    public void setWallThickness(double aWallThickness) throws EUserException {
        if (aWallThickness < 0.0) 
            throw new EUserException("O valor da espessura da parede não pode ser inferior a 0");
        
        this.mWallThickness = aWallThickness;
    }

    public double getWallU() {
        return mWallU;
    }

    /**
     * Rejects a negative U value and keeps the old one; 0.0 is allowed.
     */
    public void setWallU(double aWallU) throws EUserException {
        if (aWallU < 0.0) 
            throw new EUserException("O valor do U da parede não pode ser inferior a 0");
        this.mWallU = aWallU;
    }

    public double getSlabInsR() {
        return mSlabInsR;
    }

    /**
     * Rejects a negative thermal resistance and keeps the old one; 0.0 is allowed.
     */
    public void setSlabInsR(double aSlabInsR) throws EUserException {
        if (aSlabInsR < 0.0) 
            throw new EUserException("O valor da resistência térmica do pavimento não pode ser inferior a 0");
        this.mSlabInsR = aSlabInsR;
    }

    /**
     * Returns the stored length only, never the contour-derived value that gettBridgeLength may
     * give.
     */
    public double getTBridgeLength() {
        return mTBridgeLength;
    }

    /**
     * Validating counterpart of settBridgeLength: a negative length raises EUserException and is
     * not stored.
     */
    public void setTBridgeLength(double aTBridgeLength) throws EUserException {
        if (aTBridgeLength < 0.0) 
            throw new EUserException("O valor do comprimento da ponte térmica linear não pode ser inferior a 0");
        this.mTBridgeLength = aTBridgeLength;
    }
    
     public String getTBridgeLenFormula() {
        return mTBridgeLenFormula;
    }

    public void setTBridgeLenFormula(String aTBridgeLenFormula) {
        mTBridgeLenFormula = aTBridgeLenFormula;
    }
   
    public boolean isTBridgeFormulaDefined() {
        return mIsTBridgeFormulaDefined;
    }

    public void setTBridgeFormulaDefined(boolean aIsTBridgeFormulaDefined) {
        mIsTBridgeFormulaDefined = aIsTBridgeFormulaDefined;
    }

    public boolean isDiverseChecked() {
        return mDiverseChecked;
    }

    public void setDiverseChecked(boolean aDiverseChecked) {
        mDiverseChecked = aDiverseChecked;
    }

 
}
