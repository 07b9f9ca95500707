/*
 * Wraps one UnitRecsData so scripts can read its calculation results, areas, heat transfer values,
 * usage profiles, equipment and lighting settings. Most getters hand back a value from the wrapped
 * object, read through a method or straight from a public field, without change. The list getters
 * build a new array of wrapper objects on every call, and the lighting profile getters return
 * either a number of hours or a profile name. Nothing is cached, so each call reflects the wrapped
 * object's current state.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;

/**
 * 
 * DADOS DE CALCULO SCE
 * 
 */
public class RecsDataJS {
    /**
     * Shared by every getter and set once in the constructor; the constructor does not check for
     * null, so a null here makes each getter throw a NullPointerException.
     */
    private UnitRecsData m_recsData = null;
    
    /**
     * Package-private, so only classes in this package can create the wrapper.
     */
    RecsDataJS(UnitRecsData _recsData){
        this.m_recsData = _recsData;
    }
    
    /**
     * Obtem o objecto base
     * @return 
     */
    public UnitRecsData getBaseObject(){
        return m_recsData;
    }
    
    
    public double getAp(){
        return this.m_recsData.getAp(true);
    }
    
    
    public double getAtp(){
        return this.m_recsData.getAtp();
    }
    
    
    public double getAm(){
        return this.m_recsData.getAm();
    }
    
    
    public double getAmref(){
        return this.m_recsData.getAm();
    }
    
    
    public double getCm(){
        return this.m_recsData.getCm();
    }
    
    
    public double getCmref(){
        return this.m_recsData.getCm();
    }
    
    
    public double getAt(){
        return this.m_recsData.getAt();
    }
    
    
    public double getAtref(){
        return this.m_recsData.getAt();
    }
    
    
    public double getHtr_op(){
        return this.m_recsData.getHtrop();
    }
    
    
    public double getHtr_op_ref(){
        return this.m_recsData.getHtropref();
    }
    
    
    public double getHtr_ms(){
        return this.m_recsData.getHtrms();
    }
    
    
    public double getHtr_ms_ref(){
        return this.m_recsData.getHtrmsref();
    }
    
    
    public double getHtr_em(){
        return this.m_recsData.getHtrem();
    }
    
    
    public double getHtr_em_ref(){
        return this.m_recsData.getHtremref();
    }
    
    
    public double getHtr_w(){
        return this.m_recsData.getHtrw();
    }
    
    
    public double getHtr_w_ref(){
        return this.m_recsData.getHtrwref();
    }
    
    
    public double getHtr_is(){
        return this.m_recsData.getHtris();
    }
    
    
    public double getHtr_is_ref(){
        return this.m_recsData.getHtrisref();
    }
    
    
    public double getQhc_nd(){
        return this.m_recsData.getQhcnd();
    }
    
    
    public double getQhc_nd_ref(){
        return this.m_recsData.getQhcnd();
    }
    
    public double getQhc_10(){
        return this.m_recsData.getQhc10nd();
    }
    
    public double getQhc_10_ref(){
        return this.m_recsData.getQhc10nd();
    }
    
    /**
     * The three aequiv methods and their _ref counterparts pass the orientation string unchanged
     * to six different UnitRecsData methods; only the called method differs between them.
     */
    public double aequiv_o(String _orient){
        return this.m_recsData.getAequiv(_orient);
    }
    
    
    public double aequiv_sp(String _orient){
        return this.m_recsData.getAequivWGtp(_orient);
    }
    
    
    public double aequiv_cp(String _orient){
        return this.m_recsData.getAequivWGt(_orient);
    }
    
    
    public double aequiv_o_ref(String _orient){
        return this.m_recsData.getRefAequiv(_orient);
    }
    
    
    public double aequiv_sp_ref(String _orient){
        return this.m_recsData.getRefAequivWGtp(_orient);
    }
    
    
    public double aequiv_cp_ref(String _orient){
        return this.m_recsData.getRefAequivWGt(_orient);
    }
    
    
    public String getNomePerfilAquecimento(){
        return this.m_recsData.mHeatingProfileName;
    }
    
    
    public String getNomePerfilArrefecimento(){
        return this.m_recsData.mCoolingProfileName;
    }
    
    
    public double getConsumoAqs(){
        return this.m_recsData.mHotWaterConsumption;
    }
    
    
    public double getVarTemperaturaAqs(){
        return this.m_recsData.mHotWaterTemp;
    }
    
    
    public EquipamentoJS[] getListaEquipamentos(){
        // Each call builds a fresh array with one EquipamentoJS per equipment, in list order; an
        // empty list gives a zero-length array.
        List<Equipment> eq_lst = this.m_recsData.mEquipmentLst;
        List<EquipamentoJS> new_eq_lst = new ArrayList<>();
        for(Equipment equip : eq_lst){
            new_eq_lst.add(new EquipamentoJS(equip));
        }
        
        return new_eq_lst.toArray(new EquipamentoJS[new_eq_lst.size()]);
    }
    
    
    public PerfilUsoJS[] getListaPerfis(){
        // Same pattern as the equipment list, with one PerfilUsoJS per usage profile.
        List<UsageProfile> eq_lst = this.m_recsData.mUsageProfiles;
        List<PerfilUsoJS> new_eq_lst = new ArrayList<>();
        for(UsageProfile equip : eq_lst){
            new_eq_lst.add(new PerfilUsoJS(equip));
        }
        
        return new_eq_lst.toArray(new PerfilUsoJS[new_eq_lst.size()]);
    }
    
    
    public double totalHorasPerfil(String _perfil){
        // The two profile-hour methods call getProfileHours with the same name and differ only in
        // the boolean flag, false here and true in the OnOff variant.
        return this.m_recsData.getProfileHours(_perfil, false);
    }
    
    
    public double totalHorasPerfilOnOff(String _perfil){
        return this.m_recsData.getProfileHours(_perfil, true);
    }
    
    
    public int getDiasConsumoAqs(){
        // Starts from the unit's open days and replaces them with the full year when hot water is
        // not limited to occupation; for example, 250 open days give 250 with the flag set and 365
        // without it.
        int ndays = this.m_recsData.getUnit().getNumberDaysOpen();
        if(!this.m_recsData.mHotWaterOnlyWithOccupation){
            ndays = 365;
        }
        
        return ndays;
    }
    
    
    public String getPerfilIluminacaoZonaComplementar(){
        // -1 indica que é usado o perfil em vez das horas
        if(this.m_recsData.mCompLightingHours != -1){
            // Any value other than the -1 marker is shown as hours, using Double.toString plus "
            // h", so 8 becomes "8.0 h"; with the marker, the profile name is returned instead.
            return Double.toString(this.m_recsData.mCompLightingHours) + " h";
        }
        
        return this.m_recsData.mCompLightingProfileName;
    }
    
    
    public String getPerfilIluminacaoDedicadaZonaTermica(){
        // Unlike the complementary zone and exterior variants, there is no hours branch here, so
        // the profile name is always returned.
        return this.m_recsData.mSpotTZLightingProfileName;
    }
    
    
    public String getPerfilIluminacaoDedicadaZonaComplementar(){
        // Same rule as the complementary zone lighting: hours unless the value equals -1.0,
        // otherwise the profile name.
        if(this.m_recsData.mSpotCZLightingHours != -1.0){
            return Double.toString(this.m_recsData.mSpotCZLightingHours) + " h";
        }
        
        return this.m_recsData.mSpotCZLightingProfileName;
    }
    
    
    public String getPerfilIluminacaoExterior(){
        // Same hours-or-name rule, applied to the exterior lighting fields.
        if(this.m_recsData.mExternalLightingHours != -1.0){
            return Double.toString(this.m_recsData.mExternalLightingHours) + " h";
        }
        
        return this.m_recsData.mExternalLightingProfileName;
    }
    
    public double getConsumoIluminacaoDedicadaZonaTermica(){
        return this.m_recsData.mSpotTZLighting;
    }
    
    
    public double getRedCargaIluminacaoDedicadaZonaTermica(){
        return this.m_recsData.mSpotTZLightingHeatRed;
    }
    
    
    public double getConsumoIluminacaoDedicadaZonaComplementar(){
        return this.m_recsData.mSpotCZLighting;
    }
    
    
    public double getConsumoIluminacaoExterior(){
        return this.m_recsData.mExternalLighting;
    }
}
