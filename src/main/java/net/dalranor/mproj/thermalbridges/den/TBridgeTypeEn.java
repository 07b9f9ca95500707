/*
 * Describes the kinds of linear thermal bridge junction, each with a numeric value, a Portuguese
 * display name and an adeneValue code. fromValue and fromName scan the constants and return null
 * on no match. getList builds a new list of eight of them, leaving out OUTRA_LIGACAO, which is
 * reached only through the lookups or by name in code.
 */
package net.dalranor.mproj.thermalbridges.den;

import java.util.ArrayList;
import java.util.List;

public enum TBridgeTypeEn {
    FACHADA_COM_PAV_TERREO(3, "Fachada com pavimento térreo", 38),
    FACHADA_COM_PAV_SOBRE_LNA(4, "Fachada com pavimento sobre ext. ou LNA", 49),
    FACHADA_COM_PAV_INTER(5, "Fachada com pavimento intermédio", 41),
    FACHADA_COM_COB_OU_TERRACO(6, "Fachada com cobertura", 50),
    FACHADA_COM_VARANDA(7, "Fachada com varanda", 42),
    DUAS_PAR_VERTICAIS(8, "Duas paredes verticais em ângulo saliente", 45),
    FACHADA_COM_CAIXA_ESTORE(9, "Fachada com caixa de estore", 48),
    LIGACAO_PADIEIRA_PEITORIL(10, "Fachada com caixilharia", 46),
    /**
     * Its adeneValue of -1 is the only negative code, and toAdene returns it unchanged, so callers
     * that map these codes must handle it.
     */
    OUTRA_LIGACAO(11, "Não tipificada", -1);

    private int value;
    private String name;
    private int adeneValue;

    TBridgeTypeEn( int value, String name, int adeneValue ){
        this.value = value;
        this.name = name;
        this.adeneValue = adeneValue;
    }

    public String toName(){
        return this.name;
    }

    public int toValue(){
        return this.value;
    }

    public int toAdene(){
        return this.adeneValue;
    }

    /**
     * Values run from 3 to 11 with no gaps or repeats, so fromValue(1) or fromValue(2) returns
     * null.
     */
    public static TBridgeTypeEn fromValue(int value) {
        for(TBridgeTypeEn spt : TBridgeTypeEn.values()){
            if (spt.toValue() == value){
                return spt;
            }
        }
        return null;
    }

    public static TBridgeTypeEn fromName(String name) {
        for(TBridgeTypeEn spt : TBridgeTypeEn.values()){
            if (spt.toName().equals(name)){
                return spt;
            }
        }
        return null;
    }

    /**
     * Instance form of the static overload, passing false; which constant it is called on has no
     * effect on the result.
     */
    public List<TBridgeTypeEn> getList(){
        return getList(false);
    }

    /**
     * Either branch adds the same eight constants in declaration order, so isNtsce leaves the
     * result unchanged; each call returns a new ArrayList.
     */
    public static List<TBridgeTypeEn> getList( boolean isNtsce ){
        List<TBridgeTypeEn> lst = new ArrayList<TBridgeTypeEn>();

        if( !isNtsce ){
            lst.add(FACHADA_COM_PAV_TERREO);
            lst.add(FACHADA_COM_PAV_SOBRE_LNA);
            lst.add(FACHADA_COM_PAV_INTER);
            lst.add(FACHADA_COM_COB_OU_TERRACO);
            lst.add(FACHADA_COM_VARANDA);
            lst.add(DUAS_PAR_VERTICAIS);
            lst.add(FACHADA_COM_CAIXA_ESTORE);
            lst.add(LIGACAO_PADIEIRA_PEITORIL);

        }else {
            lst.add(FACHADA_COM_PAV_TERREO);
            lst.add(FACHADA_COM_PAV_SOBRE_LNA);
            lst.add(FACHADA_COM_PAV_INTER);
            lst.add(FACHADA_COM_COB_OU_TERRACO);
            lst.add(FACHADA_COM_VARANDA);
            lst.add(DUAS_PAR_VERTICAIS);
            lst.add(FACHADA_COM_CAIXA_ESTORE);
            lst.add(LIGACAO_PADIEIRA_PEITORIL);
        }

        return lst;
    }
}
