/*
 * Lists the usage types a building unit can be given, each holding a numeric code, a display name,
 * a lower-case description, a value read back by toAdene and an activity-type number. getList
 * picks the entries that fit a unit type and a building-units type. fromName and fromValue map a
 * stored name or code back to its constant. toDescription returns the description, or a
 * lower-cased name when that description is empty.
 */
package net.dalranor.mproj.project.den;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;

public enum UnitUsageTypeEn {
    
    // HABITACIONAIS
    FH_ONE_BUILDING_1(1, "Edifício de habitação", "", -1, -1),
    FH_ONE_BUILDING_2(2, "Moradia", "", -1, -1),
    
    /**
     * The three pairs of housing constants carry -1 in both trailing numbers and are offered by
     * getList only for the EHSC unit type, one pair per building-units case.
     */
    FH_WITH_FRACTIONS_1(10, "Fracção de habitação em PH", "fracção de habitação em p.h.", -1, -1),
    FH_WITH_FRACTIONS_2(11, "Moradia em PH", "moradia em p.h.", -1, -1),
    
    FH_WITHOUT_FRACTIONS_1(20, "Fracção de habitação sem PH", "fracção de habitação sem p.h.", -1, -1),
    FH_WITHOUT_FRACTIONS_2(21, "Moradia sem PH", "moradia sem p.h.", -1, -1),

    // FRAÇOES AUTONOMAS
    FS_300(300, "Alojamentos locais", "alojamentos local", 54, 3),
    FS_1(31, "Armazéns", "armazém", 50, 9),
    FS_2(32, "Bar", "", 52, 1),
    FS_3(33, "Bibliotecas", "biblioteca", 23, 5),
    FS_4(34, "Bingos", "bingo", 16, 4),
    FS_401(134, "Clubes sociais", "clube social", 16, 4),

    FS_301(301, "Cabeleireiros e centros de estética", "cabeleireiro e centro de estética", 55, 5),
    FS_5(35, "Café", "", 53, 1),
    FS_5002(280, "Câmaras municipais", "câmara municipal", 56, 5),
    FS_303(303, "Casinos", "casino", 57, 4),
    /**
     * FS_304 and FS_6 share the same description, so toDescription alone cannot tell them apart;
     * only their names and codes differ.
     */
    FS_304(304, "Centros de apoio a idosos (com dormida)", "centro de apoio a idosos", 58, 8),
    FS_6(36, "Centros de apoio a idosos (sem dormida)", "centro de apoio a idosos", 45, 8),

    FS_7(37, "Centros de armazenagem de dados (Data Center)", "centro de armazenagem de dados", 30, 5),
    FS_601(136, "Centros de dia (sem dormida)", "centro de dia", 45, 8),
    FS_9(39, "Centros de saúde", "centro de saúde", 40, 7),
    FS_319(319, "Centro de tratamento e SPA", "centro de tratamento e SPA", 72, 5),

    FS_12(42, "Cinema", "cinema", 74, 4),
    FS_13(43, "Clínica com internamento", "clínica com internamento", 77, 7),
    FS_10(41, "Clínica sem internamento", "clínica sem internamento", 76, 7),
    FS_14(44, "Clubes desportivos com piscina", "clube desportivo com piscina", 17, 4),
    FS_15(45, "Clubes desportivos sem piscina", "clube desportivo sem piscina", 18, 4),

    FS_306(306, "Complexos Turísticos", "complexo turístico", 59, 3),
    FS_307(307, "Conjuntos comerciais", "conjunto comercial", 60, 1),
    FS_16(46, "Cozinhas", "cozinha", 47, 9),
    FS_17(47, "Creches", "creche", 33, 6),
    FS_18(48, "Discotecas", "discoteca", 15, 4),

    FS_21(51, "Ensino básico (1º ciclo)", "escola do ensino básico (1º ciclo)", 35, 6),
    FS_22(52, "Ensino básico (2º e 3º ciclo)", "escola do ensino básico (2º e 3º ciclo)", 36, 6),
    FS_23(53, "Ensino secundário", "escola do ensino secundário", 37, 6),
    FS_24(54, "Ensino superior", "faculdade do ensino superior", 38, 6),
    FS_25(55, "Escritórios", "escritório", 20, 5),

    FS_308(308, "Esquadras de Policia", "esquadra de policia", 61, 5),
    FS_26(56, "Restauracao inserida em conjuntos comerciais", "restaurante inserido em conjunto comercial", 70, 2),
    FS_28(58, "Estabelecimentos prisionais", "estabelecimento prisional", 26, 5),
    FS_29(59, "Estacionamento", "estacionamento", 49, 9),

    FS_309(309, "Hospitais", "hospital", 62, 7),
    FS_310(310, "Hostels", "hostel", 63, 3),
    FS_19(49, "Hoteis de 3 ou menos estrelas", "hotel de 3 ou menos estrelas", 64, 3),
    FS_20(50, "Hoteis de 4 ou mais estrelas", "hotel de 4 ou mais estrelas", 65, 3),

    FS_30(60, "Filiais de banco", "filial de banco", 22, 5),
    FS_3001(160, "Filiais de seguradora", "filial seguradora", 22, 5),
    FS_31(61, "Hipermercados", "hipermercado", 1, 1),

    FS_32(62, "Jardins de infância", "jardim de infância", 32, 6),
    FS_33(63, "Laboratórios", "laboratório", 31, 6),
    FS_34(64, "Laboratórios de análises clínicas", "laboratório de análises clínicas", 44, 7),
    FS_35(65, "Centros de dia (com dormida)", "centro de dia (com dormida)", 58, 8),
    FS_36(66, "Lavandarias", "lavandaria", 48, 9),


    FS_5001(180, "Ministérios", "ministério", 67, 5),
    FS_37(67, "Museus e galerias", "museu ou galeria", 24, 5),
    FS_38(68, "Pastelarias", "pastelaria", 8, 2),
    FS_39(69, "Lojas", "lojas", 66, 5),
    FS_315(315, "Oficinas", "oficina", 68, 5),
    FS_40(70, "Piscina coberta aquecida", "piscina coberta aquecida", 19, 4),

    FS_41(71, "Pousadas de juventude", "pousada de juventude", 73, 3),
    FS_4101(171, "Residências de estudantes", "residência de estudantes", 69, 6),
    FS_42(72, "Pré-escolar", "escola de ensino pré-escolar", 34, 6),
    FS_43(73, "Pronto a comer", "pronto a comer", 9, 2),
    FS_44(74, "Quartéis de bombeiros", "quartel de bombeiros", 28, 5),

    FS_45(75, "Restaurantes", "restaurante", 7, 2),
    FS_47(77, "Sede de bancos", "sede de banco", 21, 5),
    FS_4701(177, "Sede de seguradoras", "sede de seguradora", 21, 5),
    FS_48(78, "Supermercados", "supermercado", 3, 1),
    FS_49(79, "Teatro", "teatro", 74, 4),
    FS_50(80, "Tribunal", "tribunal", 75, 5),
        
    FS_318(318, "Turismos rurais", "turismo rural", 71, 3),
    FS_51(81, "Vendas por grosso", "estabelecimento de vendas por grosso", 2, 1),
    FS_52(82, "Zonas técnicas", "zona técnica", 51, 9);
    
    
    /**
     * The code returned by toValue and matched by fromValue; no two constants share one. The field
     * defaults are always overwritten by the constructor.
     */
    private int m_value = -1;
    private String m_name = "";
    private String m_description = "";
    private int m_adeneValue = -1;
    private int m_activityType = -1;
    
    
    private UnitUsageTypeEn(int _value, String _name, String _description, int _adenEnum, int _activity)
    {
        m_value = _value;
        m_name = _name;
        m_description = _description;
        m_adeneValue = _adenEnum;
        m_activityType = _activity;
    }
    
    /**
     * Builds a new list on each call, so the caller may change it. For EHSC the units type picks
     * one housing pair: WITHOUT_UNITS gives the two whole-building entries, WITH_DISTINCT_USE the
     * two without-PH entries, and any other value, null included, the two in-PH entries.
     */
    public static List<UnitUsageTypeEn> getList(UnitTypeEn _type, BuildingUnitsTypeEn _UnitsType)
    {
        List<UnitUsageTypeEn> retLst = new ArrayList<>();
        if (_type == UnitTypeEn.EHSC) {
            if (_UnitsType == BuildingUnitsTypeEn.WITHOUT_UNITS) {
                retLst.add(FH_ONE_BUILDING_1);
                retLst.add(FH_ONE_BUILDING_2);
            }
            else if (_UnitsType == BuildingUnitsTypeEn.WITH_DISTINCT_USE) {
                retLst.add(FH_WITHOUT_FRACTIONS_1);
                retLst.add(FH_WITHOUT_FRACTIONS_2);
            }
            else {
                retLst.add(FH_WITH_FRACTIONS_1);
                retLst.add(FH_WITH_FRACTIONS_2);
            }
        }
        else {
            // For every other unit type, null included, all constants except the six housing ones
            // are returned in declaration order, not sorted by code.
            for (UnitUsageTypeEn value : UnitUsageTypeEn.values()) {
                if (value == FH_ONE_BUILDING_1 ||
                    value == FH_ONE_BUILDING_2 ||
                    value == FH_WITH_FRACTIONS_1 ||
                    value == FH_WITH_FRACTIONS_2 ||
                    value == FH_WITHOUT_FRACTIONS_1 ||
                    value == FH_WITHOUT_FRACTIONS_2)
                    continue;
                retLst.add(value);
            }
        }
        return retLst;
    }

    public String toName() {
        return m_name;
    }
    
    public String toDescription() {
        // Falls back to the name with its first character lower-cased, e.g. FS_2 "Bar" yields
        // "bar" and FH_ONE_BUILDING_2 "Moradia" yields "moradia". The stored name is left
        // unchanged because a new String is built from a char array copy.
        if (m_description.isEmpty()) {
            String string = m_name;
            char[] c = string.toCharArray();
            c[0] = Character.toLowerCase(c[0]);
            string = new String(c);
            return string;
        }
        return m_description;
    }
    
    public int toValue() {
        return m_value;
    }
    
    public int toAdene() {
        return m_adeneValue;
    }
    public int toActivityType() {
        return m_activityType;
    }
  
    /**
     * Linear scan using exact, case-sensitive equals against the display name, returning the first
     * match. An unmatched or null name gives null.
     */
    public static UnitUsageTypeEn fromName(String _name) {
        for (UnitUsageTypeEn spt : values()) {
            if (spt.toName().equals(_name))
                return spt;
        }
        return null;
    }
    
    public static UnitUsageTypeEn fromValue(int _value) {
        // Value 57 is mapped to 69
        if (_value == 57)
            _value = 69;
        // No constant has code 57, so after the remap a lookup of 57 returns FS_39. Any other code
        // without a constant returns null.
        for (UnitUsageTypeEn spt : values()) {
            if (spt.toValue() == _value)
                return spt;
        }
        return null;
    }
}
