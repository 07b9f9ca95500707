/*
 * Models a building unit's technical system: shared equipment data (fuel, Fpu and CO2 factors,
 * make, installation and maintenance details) plus a list of subsystems that are found by their
 * type tag. Every instance takes a sequence number from one static counter; the constructor,
 * updateNumberId and resetObjectNumberId draw the next value, while setObjectNumberId pushes the
 * counter past any id loaded from JSON. toJSon writes the fields and each subsystem, stamping a
 * fixed __ID__ per subsystem kind, and updateFromJSon reads the same keys back, creating, updating
 * or deleting subsystems by their __TYPE__. Installation date and age are derived from the
 * project's process type, date and construction year and from a recent maintenance date.
 */
package net.dalranor.mproj.technicsystems.reh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.EUserException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Sistema técnico de edifício, composto por uma lista de subsistemas
 * (aquecimento/arrefecimento, AQS, solar, produção de electricidade, piscinas).
 */

public class TechnicalSystem extends DescriptionObject implements Cloneable {
    
    /**
     * Static counter shared by all instances, holding the next object number to hand out; it is
     * post-incremented on each draw, so ids increase in creation order unless setObjectNumberId
     * raises it.
     */
    public static int sTecSystemNumber = 0;
    
    public int mSystemType;                 // Tipo de sistema
    public int mNumberEqualParts;           // Número de partes iguais
    public Fuel mFuel;                      // Fonte de energia
    public double mFpu, mFco2;              // Fpu e Fco2[kgCO2/kWh] respectivamente
    public String mBrand;                   // Nome do fabricante
    public String mModel;                   // Nome do modelo
    public String mRange;                   // Faixas de funcionamento
    public String mPlaces;                  // Locais de funcionamento
    public String mPhotoPath;               // Ficheiro de imagem relativo ao equipamento instalado
    public Date mInstallDate;               // Data de instalação
    public String mInstallCompany;          // Empresa de instalação e manutenção
    public String mInstallPhone;            // Empresa de instalação e manutenção - contacto telefónico
    public String mInstallEmail;            // Empresa de instalação e manutenção - contacto email
    public boolean mMaintenanceRegistry;    // Existe registo de manutenção/limpeza e conservação do equipamento instalado?
    public Date mMaintenanceDate;           // última data de manutenção efectuada
    public boolean mApplySimplificationRules; // Aplicação de regras de simplificação
    public boolean mIsNewSystem;            // O sistema é novo?
    public boolean mTestSystemPotentialReduction;
    
    /**
     * Subsystem list; each lookup getter below returns the first entry of its kind, and
     * updateFromJSon creates a subsystem only when that lookup finds none.
     */
    public List<TechnicalSystemInt> mSystemLst;
    
    /**
     * Owning unit; the constructor dereferences it at once, so it must not be null, and isNew,
     * getAge, getInstallDate and toJSon reach the project through it.
     */
    private Unit mUnit = null;  // Backward reference
    
    /**
     * Sequence number of this object, written as __ID__ by toJSon.
     */
    private int mObjectNumberId = 0;
    
    
    
    /**
    * Construtor. 
    * @param aUnit Building unit.
    */
    public TechnicalSystem(Unit aUnit){
        // Inicialização de parâmetros gerais
        mSystemType = 1;
        mNumberEqualParts = 1;
        mFuel = null;
        mFpu = mFco2 = 0.0;
        mBrand = "(não definida)";
        mModel = "padrão";
        mRange = "";
        mPlaces = "";
        mPhotoPath = null;
        mInstallDate = null;
        mInstallCompany = "";
        mInstallPhone = "";
        mInstallEmail = "";
        mMaintenanceRegistry = false;
        mMaintenanceDate = null;
        mApplySimplificationRules = false;
        mIsNewSystem = false;
        mTestSystemPotentialReduction = false;
        
        mSystemLst = new ArrayList<>();
        
        // Post-increment: with the counter at 0 this instance gets 0 and the counter becomes 1.
        mObjectNumberId = sTecSystemNumber++;
        
        mUnit = aUnit;
        // Needs a unit already attached to a project; the starting fuel is that project's
        // electricity entry.
        Project project = mUnit.getProject();
        mFuel = project.getFuel(Fuel.ELECTRICITY);
        
        // Obter a descrição base
        String baseName = "";
        // A missing preference throws and leaves baseName empty, which is still passed to the
        // lookup below.
        try{
            baseName = Globals.pref.getStringPreference("TSYSTEM_BASE_DESC");
        }
        catch(EUserException ex){
            // Sem preferência: usa o nome base vazio
        }
        
        DescriptionString bdesc = null;
        
        try {
            // On failure the error is reported and bdesc stays null, so the inherited description
            // is left unchanged.
            bdesc = BuildingDBase.getBaseComponentDescriptionObjFromName(baseName, ComponentDescEn.TECHNIC_SYSTEM, null);
        } 
        catch (EUserException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }
        
        if (bdesc != null) {
            setDescription(bdesc.getDescription());
        }
    }
    
    
    /**
     * Gives this object a fresh number from the shared counter; same effect as
     * resetObjectNumberId.
     */
    public void updateNumberId(){
        mObjectNumberId = sTecSystemNumber++; 
    }

    @Override
    public TechnicalSystem clone() throws CloneNotSupportedException {
        
        // The loop below builds a new subsystem list for the copy, so the clone does not hold the
        // same subsystem objects as the original and each copied subsystem points back at the
        // clone.
        TechnicalSystem obj = (TechnicalSystem) super.clone();
        
        // The clone keeps the original's number; call updateNumberId or resetObjectNumberId if it
        // needs its own.
        obj.mObjectNumberId = mObjectNumberId;
        
        List<TechnicalSystemInt> nsystemLst = new ArrayList<>();

        // Each subsystem is cast by its type tag and cloned; eHEATING and eCOOLING both map to
        // AirConditioningTSystem, and an entry whose tag matches none of the branches is not
        // carried into the copy.
        for(TechnicalSystemInt sys : mSystemLst){
            
            if(sys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
                CHotWaterTSystem nsys = (CHotWaterTSystem)sys;
                CHotWaterTSystem nsys_clone = nsys.clone();
                nsys_clone.setGlobalSys(obj);
                nsystemLst.add(nsys_clone);
            }
            else if(sys.getSystemType() == TechnicalSystemTypeEn.eHEATING || sys.getSystemType() == TechnicalSystemTypeEn.eCOOLING){
                AirConditioningTSystem nsys = (AirConditioningTSystem)sys;
                AirConditioningTSystem nsys_clone = nsys.clone();
                nsys_clone.setGlobalSys(obj);
                nsystemLst.add(nsys_clone);
            }
            else if(sys.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
                SolarTSystem nsys = (SolarTSystem)sys;
                SolarTSystem nsys_clone = nsys.clone();
                nsys_clone.setGlobalSys(obj);
                nsystemLst.add(nsys_clone);
            }
            else if(sys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){
                ElectricProductionTSystem eps = (ElectricProductionTSystem)sys;
                ElectricProductionTSystem eps_clone = eps.clone();
                eps_clone.setGlobalSys(obj);
                nsystemLst.add(eps_clone);
            }
            else if(sys.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
                PoolHeatingTSystem eps = (PoolHeatingTSystem)sys;
                PoolHeatingTSystem eps_clone = eps.clone();
                eps_clone.setGlobalSystem(obj);
                nsystemLst.add(eps_clone);
            } 
        }

        obj.mSystemLst = nsystemLst;    
        
        return obj;
    }
    
    
    /**
     * Used when loading: sets the id and keeps the counter above it. Example: counter 3 and id 7
     * gives counter 8; id 2 leaves the counter at 3.
     */
    public void setObjectNumberId(int id){
        mObjectNumberId = id;
        if(sTecSystemNumber <= mObjectNumberId) sTecSystemNumber = mObjectNumberId+1;
    }
    
    
    public int getObjectNumberId(){
        return mObjectNumberId;
    }
    
    
    /**
     * Same effect as updateNumberId: draws the next value from the shared counter.
     */
    public void resetObjectNumberId(){
        mObjectNumberId = sTecSystemNumber++; 
    }

    
    //<editor-fold defaultstate="collapsed" desc="JSon translation methods">
    
    @SuppressWarnings("unchecked")
    public void toJSon(final JSONObject aJson, final JSonConvertTypeEn atype){
        // Values are put as Java objects (enum constant, Integer, Double, Boolean, Date);
        // updateFromJSon casts them back with these same types, so the map is expected to carry
        // these objects.
        aJson.put("__TYPE__", JSonObjectTypeEn.TECHNIC_SYSTEM);
        
        aJson.put("__ID__", mObjectNumberId);  // numero de ordem do objecto

        aJson.put("Id", m_Id);  
        aJson.put("SystemType", mSystemType);
        aJson.put("NEqualParts", mNumberEqualParts);                
        aJson.put("Fpu", mFpu);        
        aJson.put("Fco2", mFco2);                 
        aJson.put("MaintenanceRegistry", mMaintenanceRegistry);
        aJson.put("ApplySimplificationRules", mApplySimplificationRules);
        aJson.put("IsNewSystem", mIsNewSystem);
        // Dates go in as Date objects and may be null.
        aJson.put("MaintenanceDate", mMaintenanceDate);            
        aJson.put("InstallDate", mInstallDate);
        
        // Requires the unit to be set, since the project supplies the fallback fuel.
        Project project = getUnit().getProject();
        
        // A null fuel is written as the project's default fuel id, so after a reload the fuel is
        // that default rather than null; the -1 case in updateFromJSon is never produced here.
        if(mFuel!=null){
            aJson.put("Fuel", mFuel.id);
        }
        else{
            aJson.put("Fuel", ProjectAux.getDefaultFuel(project).id);
        }

        // Sub list
        JSONArray functionsArray = new JSONArray();
        JSONObject elmObj;

        // Each subsystem serialises itself into a fresh object, then __ID__ is overwritten with a
        // fixed number per kind: heating or cooling 0, hot water 1, solar 2, pool 3, electricity
        // 4; any other kind keeps the __ID__ it wrote.
        for (TechnicalSystemInt tsint : mSystemLst) {
            elmObj = new JSONObject();
            tsint.toJSon(elmObj, atype);
            
            // Fixed id per subsystem type
            if(tsint.getSystemType() == TechnicalSystemTypeEn.eHEATING || 
               tsint.getSystemType() == TechnicalSystemTypeEn.eCOOLING){ 
                
                elmObj.put("__ID__", 0);
            }
            else if(tsint.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
                elmObj.put("__ID__", 1);
            }
            else if(tsint.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
                elmObj.put("__ID__", 2);
            }
            else if(tsint.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
                elmObj.put("__ID__", 3);
            }
            else if(tsint.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){
                elmObj.put("__ID__", 4);
            }

            functionsArray.add(elmObj);
        }         

        // The key is left out when there are no subsystems, so loading such JSON leaves the
        // current list as it is.
        if (!functionsArray.isEmpty()) {
            aJson.put("_systemLst_", functionsArray);
        }
        
        // Descriptive texts are written only when saving; for other conversion types they are
        // absent, and updateFromJSon then keeps the existing values.
        if(atype == JSonConvertTypeEn.TO_SAVE){
            aJson.put("Name", m_name);
            aJson.put("Description", m_description);
            aJson.put("Brand", mBrand);
            aJson.put("Model", mModel);
            aJson.put("Range", mRange);  
            aJson.put("Places", mPlaces);
            aJson.put("PhotoPath", mPhotoPath);
            aJson.put("InstallCompany", mInstallCompany);
            aJson.put("InstallPhone", mInstallPhone);
            aJson.put("InstallEmail", mInstallEmail);
        }
    } 
    
  
    /**
     * Applies only the keys present, in map order, and ignores unknown ones. Casts expect the
     * types toJSon writes: another type throws ClassCastException, and a null for an Integer,
     * Double or Boolean key throws NullPointerException on unboxing.
     */
    @SuppressWarnings("unchecked")
    public void updateFromJSon(final JSONObject _json, final Unit _unit){
        
        @SuppressWarnings("rawtypes")
        Iterator iter = _json.entrySet().iterator();
        
        while (iter.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iter.next();
            
            String key = (String)entry.getKey();

            switch (key) {
                case "Name":
                    m_name = (String) entry.getValue();
                    break;
                case "Description":
                    m_description = (String) entry.getValue();
                    break;
                case "Id":
                    m_Id = (String) entry.getValue();
                    break;
                
                case "__ID__":
                    // Goes through setObjectNumberId so the shared counter moves past the loaded
                    // id.
                    setObjectNumberId((Integer) entry.getValue());
                    break;
                    
                case "SystemType":
                    mSystemType = (Integer) entry.getValue();
                    break;
                case "NEqualParts":
                    mNumberEqualParts = (Integer) entry.getValue();
                    break;

                case "Fpu":
                    mFpu = (Double) entry.getValue();
                    break;
                case "Fco2":
                    mFco2 = (Double) entry.getValue();
                    break;
                    
                case "Brand":
                    mBrand = (String) entry.getValue();
                    break;
                case "Model":
                    mModel = (String) entry.getValue();
                    break;
                case "Range":
                    mRange = (String) entry.getValue();
                    break;
                case "Places":
                    mPlaces = (String) entry.getValue();
                    break;
                case "PhotoPath":
                    mPhotoPath = (String) entry.getValue();
                    break;    
                case "InstallCompany":
                    mInstallCompany = (String) entry.getValue();
                    break;
                case "InstallPhone":
                    mInstallPhone = (String) entry.getValue();
                    break;   
                case "InstallEmail":
                    mInstallEmail = (String) entry.getValue();
                    break;
                    
                case "MaintenanceRegistry":
                    mMaintenanceRegistry = (Boolean) entry.getValue();
                    break;
                case "ApplySimplificationRules":
                    mApplySimplificationRules = (Boolean) entry.getValue();
                    break;
                case "IsNewSystem":
                    mIsNewSystem = (Boolean) entry.getValue();
                    break;
                case "MaintenanceDate":
                    mMaintenanceDate = (Date) entry.getValue();
                    break;
                case "InstallDate":
                    mInstallDate = (Date) entry.getValue(); 
                    break;    
                
                case "Fuel":
                    // -1 clears the fuel; any other id is resolved through the project of the unit
                    // passed in, not through mUnit.
                    int id = (Integer) entry.getValue();
                    if(id==-1) mFuel = null;
                    else mFuel = _unit.mProject.getFuel(id);
                    break;
                    
                case "_systemLst_":

                    // Subsystems are merged rather than replaced: existing ones not mentioned in
                    // the array stay in the list.
                    Iterator iter_arr = ((JSONArray) entry.getValue()).iterator();
                    
                    while (iter_arr.hasNext()) {
                        
                        JSONObject elm_obj = (JSONObject) iter_arr.next();
                        
                        // Verificar se necessita ser apagado
                        boolean toDelete = false;
                        
                        // Only the presence of __DEL__ counts, whatever its value.
                        if (elm_obj.containsKey("__DEL__")) {
                            toDelete = true;
                        }
                        
                        // A missing __TYPE__ yields null, and the switch on a null enum throws
                        // NullPointerException.
                        JSonObjectTypeEn objType = (JSonObjectTypeEn) elm_obj.get("__TYPE__");
                        
                        switch (objType) {
                            case HEATING_COOLING:

                                // Update or create when not deleting: if no subsystem of this kind
                                // exists one is created and appended before being filled; a delete
                                // with nothing present does nothing.
                                AirConditioningTSystem acs = getAirConditioningSystem();
                                if(!toDelete) {
                                    if (acs == null) {
                                        acs = new AirConditioningTSystem(this);
                                        addSystem(acs); // Not in undo/redo mechanism
                                    }
                                    acs.updateFromJSon(elm_obj);
                                }
                                else{
                                    if (acs != null) {
                                        removeSystem(acs); 
                                    }
                                }
                                break;
                            case HOT_WATER:
                                CHotWaterTSystem chw = getHotWaterSystem();
                                if(!toDelete) {
                                    if (chw == null) {
                                        chw = new CHotWaterTSystem(this);
                                        addSystem(chw); // Not in undo/redo mechanism
                                    }
                                    chw.updateFromJSon(elm_obj);
                                }
                                else{
                                    if (chw != null) {
                                        removeSystem(chw); 
                                    }
                                } 
                                break;
                                
                            case SOLAR:
                                SolarTSystem sts = getSolarSystem();
                                if(!toDelete) {
                                    if (sts == null) {
                                        sts = new SolarTSystem(this);
                                        addSystem(sts); // Not in undo/redo mechanism
                                    }
                                    sts.updateFromJSon(elm_obj);
                                }
                                else{
                                    if (sts != null) {
                                        removeSystem(sts); 
                                    }
                                } 
                                break;
                            case ELECTRICITY:
                                ElectricProductionTSystem eps = getElectricityProductionSystem();
                                if(!toDelete) {
                                    if (eps == null) {
                                        eps = new ElectricProductionTSystem(this);
                                        addSystem(eps);
                                    }
                                    eps.updateFromJSon(elm_obj);
                                }
                                else{
                                    if (eps != null) {
                                        removeSystem(eps); 
                                    }
                                } 
                                break;
                            case POOL_HEATING:
                                PoolHeatingTSystem phs = getPoolHeatingSystem();
                                if (!toDelete) {
                                    if (phs == null) {
                                        phs = new PoolHeatingTSystem(this);
                                        addSystem(phs);
                                    }
                                    phs.updateFromJSon(elm_obj);
                                }
                                else{

                                    if (phs != null) {
                                        removeSystem(phs); 
                                    }
                                } 
                                break;
                            // Unknown subsystem types are skipped.
                            default:
                                break;
                        }

                    }

                    break;   
            }

        }
    }

    //</editor-fold> 
    
     
    /**
     * Indica se o sistema é novo. Num projecto de edifício existente só tem efeito no plano de melhorias.
     * 
     * @return 
     */
    public boolean isNew(){
        
        // Side effect: for an existing building outside an improvement measure the stored flag is
        // forced to false, so a value set by setNew is overwritten on the next call.
        if( mUnit.getProject().getProcessType() == ProcessTypeEn.EXISTENT &&
            !mUnit.isImprovementMeasure()){ // Only for project improvements
                mIsNewSystem = false;
        }
        
        return mIsNewSystem;
    }
    
    
    public void setNew(boolean aNsys){
        mIsNewSystem = aNsys;
    }
  
    /**
     * Retorna o número de anos do equipamento.
     * 
     * @return 
     */
    public double getAge(){
        
        // Age in years from the project date back to the installation date. Example: 3650 days
        // gives 3650 / 365 = 10.0 years; with a maintenance registry dated 200 days back it
        // becomes 200 / 365 ≈ 0.55.
        Project project = mUnit.getProject();
        
        // No project date, or no installation date (always the case for a new-building project),
        // gives age 0.
        if(project.getDate()==null) return 0;
        
        if(getInstallDate(true)==null) return 0;
        
        double t1 = (double)project.getDate().getTime();
        double t2 = (double)getInstallDate(true).getTime();
        double tMaintenance = -1;
        
        // Uses strictly less than one year here, while getInstallDate accepts up to and including
        // one year.
        if (isMaintenanceRegistry() && getMaintenanceDate()!=null) {
            tMaintenance = (double)getMaintenanceDate().getTime();
            double ageDays = (t1 - tMaintenance) / (1000.0 * 60.0 * 60.0 * 24.0);
            if (ageDays / 365.0 < 1.0) {
                t2 = tMaintenance;           // Manutenção há menos de um ano: conta a partir da manutenção
            }
        }

        // Milliseconds to days (86,400,000 per day), then 365-day years with no leap days; the
        // result is negative if installation is after the project date.
        double ageDays = (t1 - t2) / (1000.0 * 60.0 * 60.0 * 24.0);
        double age = ageDays / 365.0;
        
        return age;
    }
    
    
    public int getSystemType(){
        return mSystemType;
    }
    
    public void setSystemType(int aSystemType){
        mSystemType = aSystemType;
    }
    
    
    public int getNumberEqualParts() {
        return mNumberEqualParts;
    }

    
    public Fuel getFuel() {
        return mFuel;
    }

    
    public double getFpu() {
        return mFpu;
    }

    
    public double getFco2() {
        return mFco2;
    }

    
    public String getBrand() {
        return mBrand;
    }

    
    public String getModel() {
        return mModel;
    }

    
    public String getRange() {
        return mRange;
    }

    
    public String getPlaces() {
        return mPlaces;
    }
    
    
    public String getPhotoPath() {
        return mPhotoPath;
    }

    /**
     * 
     * @param _finalValue false - Retornar o valor inalterado
     * @return 
     */
    public Date getInstallDate(boolean _finalValue) {
        
        Project project = mUnit.getProject();
        
        Date retDate = null;
        double t1 = (double)project.getDate().getTime();
        
        // Raw stored value, with no defaults or maintenance override.
        if(!_finalValue){
            retDate = mInstallDate;
        }
        else if(project.getProcessType() == ProcessTypeEn.NEW){
            retDate = null;
        }
        else if(project.getProcessType() == ProcessTypeEn.EXISTENT && mInstallDate == null){
            if(isNew()) return null;
            
            Calendar cal = GregorianCalendar.getInstance();
            cal.set(project.getConstYear(true), 11, 30);
            Date rdate = cal.getTime();
            retDate = rdate;
            
            // A maintenance within 365 days of the project date (boundary included) replaces the
            // default date.
            if (isMaintenanceRegistry() && getMaintenanceDate()!=null) {
                double tMaintenance = (double)getMaintenanceDate().getTime();
                double ageDays = (t1 - tMaintenance) / (1000.0 * 60.0 * 60.0 * 24.0);
                if (ageDays / 365.0 <= 1.0) {
                    retDate = getMaintenanceDate();           // Manutenção há menos de um ano
                }
            }
        }
        else{
            
            // Other process types, or an existing building with a stored date: the stored date,
            // else the construction-year default when not new, else null, followed by the same
            // maintenance override.
            if(mInstallDate != null){
                retDate = mInstallDate;
            }
            else if(!mIsNewSystem){
                Calendar cal = GregorianCalendar.getInstance();
                cal.set(project.getConstYear(true), 11, 30);
                Date rdate = cal.getTime();
                retDate = rdate;
            }
            
            if (isMaintenanceRegistry() && getMaintenanceDate()!=null) {
                double tMaintenance = (double)getMaintenanceDate().getTime();
                double ageDays = (t1 - tMaintenance) / (1000.0 * 60.0 * 60.0 * 24.0);
                if (ageDays / 365.0 <= 1.0) {
                    retDate = getMaintenanceDate();           // Manutenção há menos de um ano
                }
            }
        }
        
        return retDate;
    }
    
    
    /**
     * Retorna a data de instalação, sem ter em conta a data da última manutenção
     * 
     * @return 
     */
    public Date getInstallDateWithoutMaintenance(){
        
        // Returns null when the registry flag is off, because getMaintenanceDate hides the date
        // then; in that case no override can apply and the plain result is returned.
        Date maintDate = getMaintenanceDate();   // Guardar a data da última manutenção
        
        if(maintDate == null) return getInstallDate(true);
        
        // Clears the field only for the call below and restores it right after, so the stored
        // maintenance date is unchanged once this returns.
        setMaintenanceDate(null);   // Apagar data da útima manutenção, para obter a data correcta de instalação sem ter em conta a data da manutenção
        Date retDate = getInstallDate(true);
        
        setMaintenanceDate(maintDate);  // Recuperar a data da última manutenção
        
        return retDate;
    }
    

    public String getInstallCompany() {
        return mInstallCompany;
    }

    
    public String getInstallPhone() {
        return mInstallPhone;
    }

    
    public String getInstallEmail() {
        return mInstallEmail;
    }

    
    public boolean isMaintenanceRegistry() {
        return mMaintenanceRegistry;
    }

    
    public Date getMaintenanceDate() {
        // With the registry flag off this is null even if a date is stored, which disables every
        // maintenance rule in getAge and getInstallDate.
        if(!mMaintenanceRegistry) return null;
        
        return mMaintenanceDate;          // Devolver a data de manutenção
    }

    
    public boolean isApplySimplificationRules() {
        return mApplySimplificationRules;
    }

    
    public void setNumberEqualParts(int _value) {
        mNumberEqualParts = _value;
    }

    
    public void setFuel(Fuel _fuel) {
        mFuel = _fuel;
    }

    
    public void setFpu(double _fpu) {
        mFpu = _fpu;
    }

    
    public void setFco2(double _fco2) {
        mFco2 = _fco2;
    }

    
    public void setBrand(String _brand) {
        mBrand = _brand;
    }

    
    public void setModel(String _model) {
        mModel = _model;
    }

    
    public void setRange(String _range) {
        mRange = _range;
    }

    
    public void setPlaces(String _places) {
        mPlaces = _places;
    }
    
    
    public void setPhotoPath(String _photoPath) {
        mPhotoPath = _photoPath;
    }
    

    public void setInstallDate(Date _installDate) {
        mInstallDate = _installDate;
    }

    
    public void setInstallCompany(String _installCompany) {
        mInstallCompany = _installCompany;
    }

    
    public void setInstallPhone(String _installPhone) {
        mInstallPhone = _installPhone;
    }

    
    public void setInstallEmail(String _installEmail) {
        mInstallEmail = _installEmail;
    }

    
    public void setMaintenanceRegistry(boolean _maintenanceRegistry) {
        mMaintenanceRegistry = _maintenanceRegistry;
    }

    
    public void setMaintenanceDate(Date _maintenanceDate) {
        mMaintenanceDate = _maintenanceDate;
    }

    
    public void setApplySimplificationRules(boolean _applySimplificationRules) {
        mApplySimplificationRules = _applySimplificationRules;
    }

    /**
     * Returns the live list; changes made by callers affect this system directly.
     */
    public List<TechnicalSystemInt> getSystemLst() {
        return mSystemLst;
    }

    public void setSystemLst(List<TechnicalSystemInt> _systemLst) {
        mSystemLst = _systemLst;
    }
    
    
    public void addSystem(TechnicalSystemInt _system){
        mSystemLst.add(_system);
    }
    
    
    public void removeSystem(TechnicalSystemInt _system){
        mSystemLst.remove(_system);
    }
    
    
    /**
     * Keeps the position of the replaced entry. Example: [A, B, C] replacing B with X gives index
     * 1, then [A, C], then [A, X, C]; if the old entry is absent the new one goes to the front.
     */
    public void replaceSystem(TechnicalSystemInt _old, TechnicalSystemInt _nsys){
        
        int place = 0;
        place = mSystemLst.indexOf(_old);
        
        if(place == -1) place = 0;
            
        mSystemLst.remove(_old);
        mSystemLst.add(place,_nsys);
    }

    
    /**
     * Returns the first hot-water subsystem, or null when there is none.
     */
    public CHotWaterTSystem getHotWaterSystem() {
        
        for(TechnicalSystemInt si : mSystemLst){
            if(si.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
                CHotWaterTSystem chws = (CHotWaterTSystem)si;
                return chws;
            }
        }
        
        return null;
    }

  
    public AirConditioningTSystem getAirConditioningSystem() {
        
        for(TechnicalSystemInt si : mSystemLst){
            // Either tag matches, so one AirConditioningTSystem serves both heating and cooling.
            if(si.getSystemType() == TechnicalSystemTypeEn.eHEATING || si.getSystemType() == TechnicalSystemTypeEn.eCOOLING){
                AirConditioningTSystem chws = (AirConditioningTSystem)si;
                return chws;
            }
        }
        
        return null;
    }

    
    public SolarTSystem getSolarSystem() {
        
        for(TechnicalSystemInt si : mSystemLst){
            if(si.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
                SolarTSystem subsys = (SolarTSystem)si;
                return subsys;
            }
        }
        
        return null;
    }
    
    
    public ElectricProductionTSystem getElectricityProductionSystem(){
        for(TechnicalSystemInt si : mSystemLst){
            if(si.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){
                ElectricProductionTSystem subsys = (ElectricProductionTSystem)si;
                return subsys;
            }
        }
        
        return null;
    }
    
        
    public PoolHeatingTSystem getPoolHeatingSystem(){
        for(TechnicalSystemInt si : mSystemLst){
            if(si.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){
                PoolHeatingTSystem subsys = (PoolHeatingTSystem)si;
                return subsys;
            }
        }
        
        return null;
    }
    
    
    public Unit getUnit() {
        return mUnit;
    }

    
    public void setUnit(Unit unit) {
        mUnit = unit;
    }
}
