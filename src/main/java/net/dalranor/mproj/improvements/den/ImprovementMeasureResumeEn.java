/*
 * Catalogues improvement measures as enum constants, each carrying a numeric id, a description
 * text, two separate numeric codes and a unit string, and offers three lookups over them. getList
 * groups the constants by an ImprovementAssociationMeasureEn value and, for several groups, by the
 * isRecs flag, returning a newly built list in a fixed order of its own. fromValue turns a stored
 * id back into a constant, first remapping a handful of ids that no constant declares and then
 * scanning every constant. fromName matches an exact description, but only inside the list that
 * getList returns for the same association and flag, which is how identical descriptions in
 * different groups are told apart. No method shown here changes a field after construction.
 */
package net.dalranor.mproj.improvements.den;

import java.util.ArrayList;
import java.util.List;

/**
 * Across the declarations, a constant with a non-empty unit has a non-zero toAdeneReh code and,
 * except for T6_3, a zero toAdeneRecs code, while a constant with an empty unit has a zero
 * toAdeneReh code and a non-zero toAdeneRecs code. Declaration order matters to values() and
 * therefore to which constant fromValue's fallback loop finds first when ids repeat; getList
 * ignores it and adds constants in its own order.
 */
public enum ImprovementMeasureResumeEn {

    /**
     * The T1 constants from T1_1 to T1_106 are the whole result of getList(T1, false). The
     * arguments are, in order, the id that fromValue searches, the description, the toAdeneReh
     * code, the toAdeneRecs code (zero here) and the unit. Ids in the 300 range such as T1_101 are
     * declared, and listed, between the low ids, so neither order sorts by id.
     */
    T1_1(1, "Isolamento térmico em paredes exteriores – aplicação pelo exterior com revestimento aplicado sobre o isolante", 125, 0, "m2"),
    T1_2(2, "Isolamento térmico em paredes exteriores – aplicação pelo exterior com revestimento independente e espaço de ar ventilado", 126, 0, "m2"),
    T1_101(301, "Isolamento térmico em paredes exteriores – aplicação pelo exterior associado a uma forra pesada", 127, 0, "m2"),
    T1_3(3, "Isolamento térmico em paredes exteriores – aplicação pelo interior com revestimento leve", 128, 0, "m2"),
    T1_4(4, "Isolamento térmico em paredes exteriores – aplicação pelo interior associado a uma forra pesada", 129, 0, "m2"),
    T1_102(302, "Isolamento térmico em paredes exteriores - aplicação de isolamento no interior de caixa-de-ar de paredes duplas", 130, 0, "m2"),
    T1_5(5, "Isolamento térmico em paredes interiores - aplicação pelo exterior com revestimento aplicado sobre o isolante", 131, 0, "m2"),
    T1_6(6, "Isolamento térmico em paredes interiores - aplicação pelo interior com revestimento leve", 133, 0, "m2"),
    T1_7(7, "Isolamento térmico em paredes interiores – aplicação pelo exterior associado a uma forra pesada", 132, 0, "m2"),
    T1_103(303, "Isolamento térmico em paredes interiores - aplicação pelo interior associado a uma forra pesada", 134, 0, "m2"),
    T1_104(304, "Isolamento térmico em paredes em contacto com o solo - aplicação pelo interior com revestimento leve", 135, 0, "m2"),
    T1_105(305, "Isolamento térmico em paredes em contacto com o solo - aplicação pelo interior associado a uma forra pesada", 136, 0, "m2"),
    T1_106(306, "Pintura de cor clara em paredes exteriores - aumento da reflexão da radiação solar", 137, 0, "m2"),
    /**
     * RT1_1 to RT1_9 form the whole result of getList(T1, true): ids run from 500 to 508, the
     * toAdeneRecs code runs from 1 to 9, the toAdeneReh code is zero and the unit is empty.
     */
    RT1_1(500, "Aplicação de isolamento térmico pelo exterior com revestimento aplicado sobre o isolante em paredes exteriores", 0, 1, ""),
    RT1_2(501, "Aplicação de isolamento térmico pelo exterior com revestimento independente e espaço de ar ventilado em paredes exteriores", 0, 2, ""),
    RT1_3(502, "Aplicação de isolamento térmico pelo interior com revestimento leve em paredes exteriores", 0, 3, ""),
    RT1_4(503, "Aplicação de isolamento térmico pelo interior associado a uma forra pesada em paredes exteriores", 0, 4, ""),
    RT1_5(504, "Aplicação de isolamento térmico pelo exterior com revestimento aplicado sobre o isolante em paredes interiores", 0, 5, ""),
    RT1_6(505, "Aplicação de isolamento térmico pelo interior com revestimento leve em paredes interiores", 0, 6, ""),
    RT1_7(506, "Aplicação de isolamento térmico pelo interior associado a uma forra pesada em paredes interiores", 0, 7, ""),
    RT1_8(507, "Substituição de porta por outra com melhor desempenho térmico em paredes exteriores", 0, 8, ""),
    RT1_9(508, "Substituição de porta por outra com melhor desempenho térmico em paredes interiores", 0, 9, ""),
    /**
     * Neither T1 branch of getList includes T1_8 or T1_9; only the T27 case returns them, and they
     * are counted in "un" rather than in "m2" like the other T1 constants.
     */
    T1_8(8, "Substituição de porta exterior por outra com melhor desempenho térmico", 138, 0, "un"),
    T1_9(9, "Substituição de porta patim/interior por outra com melhor desempenho térmico", 139, 0, "un"),
    /**
     * getList(T2, false) returns these nine constants in exactly this declaration order, with the
     * 300-range ids T2_101 to T2_104 interleaved after T2_1 to T2_4 and T2_105 last.
     */
    T2_1(10, "Isolamento térmico de cobertura inclinada - aplicação sobre a laje de esteira", 140, 0, "m2"),
    T2_101(307, "Isolamento térmico de cobertura inclinada - aplicação sob a laje de esteira", 141, 0, "m2"),
    T2_2(11, "Isolamento térmico de cobertura inclinada - aplicação nas vertentes sobre a estrutura resistente da cobertura inclinada", 142, 0, "m2"),
    T2_102(308, "Isolamento térmico de cobertura inclinada - aplicação nas vertentes sob a estrutura resistente da cobertura inclinada", 143, 0, "m2"),
    T2_3(12, "Isolamento térmico de cobertura plana - aplicação sobre a laje", 144, 0, "m2"),
    T2_103(309, "Isolamento térmico de cobertura plana - aplicação sob a laje", 145, 0, "m2"),
    T2_4(13, "Aplicação de teto falso com isolamento térmico", 146, 0, "m2"),
    T2_104(310, "Aplicação de isolamento térmico sobre teto falso existente", 147, 0, "m2"),
    T2_105(311, "Pintura/revestimento de cor clara na cobertura - aumento da reflexão da radiação solar", 148, 0, "m2"),
    /**
     * RT2_1 to RT2_4 are the whole of getList(T2, true); their toAdeneRecs codes run 10 to 13.
     */
    RT2_1(509, "Aplicação de isolamento térmico sobre/sob a laje de esteira da cobertura", 0, 10, ""),
    RT2_2(510, "Aplicação de isolamento térmico nas vertentes sobre a estrutura resistente da cobertura", 0, 11, ""),
    RT2_3(511, "Aplicação de isolamento térmico na cobertura horizontal", 0, 12, ""),
    RT2_4(512, "Montagem de tecto falso", 0, 13, ""),
    /**
     * getList(T4, false) returns these five. fromValue(16) resolves to T4_1 and fromValue(19) to
     * T4_4 even though their ids are 14 and 17, so the id a caller passed in can differ from
     * toValue() of the constant it gets back.
     */
    T4_1(14, "Isolamento térmico de pavimentos exteriores - aplicação sobre a laje de pavimento", 149, 0, "m2"),
    T4_2(15, "Isolamento térmico de pavimentos exteriores - aplicação sob a laje de pavimento", 150, 0, "m2"),
    T4_4(17, "Isolamento térmico de pavimentos interiores - aplicação sobre a laje de pavimento", 151, 0, "m2"),
    T4_5(18, "Isolamento térmico de pavimentos interiores - aplicação sob a laje de pavimento", 152, 0, "m2"),
    T4_101(312, "Isolamento térmico de pavimentos em contacto com o solo - aplicação sobre a laje de pavimento", 153, 0, "m2"),
    /**
     * RT4_1 to RT4_6 are the six entries of getList(T4, true), with toAdeneRecs codes 14 to 19 in
     * declaration order.
     */
    RT4_1(513, "Aplicação de isolamento térmico sobre a laje de pavimento exterior", 0, 14, ""),
    RT4_2(514, "Aplicação de isolamento térmico sob a laje de pavimento exterior", 0, 15, ""),
    RT4_3(515, "Aplicação de isolamento térmico na camada intermédia de pavimento exterior", 0, 16, ""),
    RT4_4(516, "Aplicação de isolamento térmico sobre a laje de pavimento interior", 0, 17, ""),
    RT4_5(517, "Aplicação de isolamento térmico sob a laje de pavimento interior", 0, 18, ""),
    RT4_6(518, "Aplicação de isolamento térmico na camada intermédia de pavimento interior", 0, 19, ""),
    /**
     * getList(T5, false) returns these six in declaration order, T5_101 (id 313) third, between
     * the two exterior applications and the interior ones.
     */
    T5_1(20, "Isolamento térmico de pontes térmicas planas - aplicação pelo exterior com revestimento aplicado sobre o isolante", 154, 0, "m2"),
    T5_2(21, "Isolamento térmico de pontes térmicas planas - aplicação pelo exterior com revestimento independente e espaço de ar ventilado", 155, 0, "m2"),
    T5_101(313, "Isolamento térmico de pontes térmicas planas – aplicação pelo exterior associado a uma forra pesada", 156, 0, "m2"),
    T5_3(22, "Isolamento térmico de pontes térmicas planas - aplicação pelo interior com revestimento leve", 157, 0, "m2"),
    T5_4(23, "Isolamento térmico de pontes térmicas planas - aplicação pelo interior associado a uma forra pesada", 158, 0, "m2"),
    T5_5(24, "Colocação de isolamento térmico na caixa de estore", 159, 0, "m2"),
    /**
     * RT5_5 has the same description text as T5_5; fromName still separates them because it only
     * searches the list chosen by the isRecs flag, so the T5 and false pair finds T5_5 and the T5
     * and true pair finds RT5_5.
     */
    RT5_1(519, "Aplicação de isolamento térmico pelo exterior com revestimento aplicado sobre o isolante para correção das pontes térmicas planas", 0, 20, ""),
    RT5_2(520, "Aplicação de isolamento térmico pelo exterior com revestimento independente e espaço de ar ventilado para correção das pontes térmicas planas", 0, 21, ""),
    RT5_3(521, "Aplicação de isolamento térmico pelo interior com revestimento leve para correção das pontes térmicas planas", 0, 22, ""),
    RT5_4(522, "Aplicação de isolamento térmico pelo interior associado a uma forra pesada para correção das pontes térmicas planas", 0, 23, ""),
    RT5_5(523, "Colocação de isolamento térmico na caixa de estore", 0, 24, ""),
    /**
     * These 24 constants, followed by T6_3, make up getList(T6, false) in declaration order.
     * fromValue remaps the undeclared ids 32 and 33 to T6_7, 29 and 30 to T6_4 and 26 to T6_1; for
     * example fromValue(30) returns T6_4, whose toValue() is 28.
     */
    T6_7(31, "Substituição de vãos envidraçados existentes por novos vãos envidraçados com melhor desempenho energético", 160, 0, "m2"),
    T6_101(314, "Substituição de vãos envidraçados existentes por novos vãos envidraçados de classe energética A (classificação CLASSE+)", 161, 0, "m2"),
    T6_4(28, "Instalação de um segundo vão envidraçado para um melhor desempenho energético (vão duplo)", 162, 0, "m2"),
    T6_1(25, "Conservação da caixilharia, substituindo o vidro existente por vidro com melhor desempenho energético", 163, 0, "m2"),
    T6_102(315, "Instalação de proteções solares exteriores móveis nos vãos envidraçados", 164, 0, "m2"),
    T6_10(34, "Instalação de proteções solares exteriores móveis nos vãos envidraçados a Sul", 165, 0, "m2"),
    T6_103(316, "Instalação de proteções solares exteriores móveis nos vãos envidraçados a Oeste", 166, 0, "m2"),
    T6_104(317, "Instalação de proteções solares exteriores móveis nos vãos envidraçados a Este", 167, 0, "m2"),
    T6_105(318, "Instalação de proteções solares exteriores móveis nos vãos envidraçados horizontais", 168, 0, "m2"),
    T6_106(319, "Instalação de proteções solares exteriores fixas nos vãos envidraçados exteriores", 169, 0, "m2"),
    T6_107(320, "Instalação de proteções solares exteriores fixas nos vãos envidraçados a Sul", 170, 0, "m2"),
    T6_108(321, "Instalação de proteções solares exteriores fixas nos vãos envidraçados a Oeste", 171, 0, "m2"),
    T6_109(322, "Instalação de proteções solares exteriores fixas nos vãos envidraçados a Este", 172, 0, "m2"),
    T6_110(323, "Instalação de proteções solares exteriores fixas nos vãos envidraçados horizontais", 173, 0, "m2"),
    T6_111(324, "Instalação de proteções solares interiores móveis nos vãos envidraçados exteriores", 174, 0, "m2"),
    T6_112(325, "Instalação de proteções solares interiores móveis nos vãos envidraçados a Sul", 175, 0, "m2"),
    T6_113(326, "Instalação de proteções solares interiores móveis nos vãos envidraçados a Oeste", 176, 0, "m2"),
    T6_114(327, "Instalação de proteções solares interiores móveis nos vãos envidraçados a Este", 177, 0, "m2"),
    T6_115(328, "Instalação de proteções solares interiores móveis nos vãos envidraçados horizontais", 178, 0, "m2"),
    T6_116(329, "Instalação de proteções solares interiores fixas nos vãos envidraçados exteriores", 179, 0, "m2"),
    T6_117(330, "Instalação de proteções solares interiores fixas nos vãos envidraçados a Sul", 180, 0, "m2"),
    T6_118(331, "Instalação de proteções solares interiores fixas nos vãos envidraçados a Oeste", 181, 0, "m2"),
    T6_119(332, "Instalação de proteções solares interiores fixas nos vãos envidraçados a Este", 182, 0, "m2"),
    T6_120(333, "Instalação de proteções solares em vãos de separação com marquises, solários, jardins de inverno (vão interior)", 183, 0, "m2"),
    /**
     * T6_3 is the only constant that carries both a toAdeneReh code (184) and a toAdeneRecs code
     * (312), and getList adds it as the last entry of both T6 branches, so it is found for T6
     * whatever the isRecs flag.
     */
    T6_3(27, "Aplicação de película para redução do fator solar nos vãos envidraçados", 184, 312, "m2"),
    /**
     * RT6_1 to RT6_10 open getList(T6, true), followed by T6_3; their unit is empty and their
     * toAdeneReh code is zero.
     */
    RT6_1(524, "Conservação da caixilharia existente, substituindo o vidro e introduzindo proteção solar exterior nos vãos envidraçados", 0, 25, ""),
    RT6_2(525, "Conservação da caixilharia existente, substituindo o vidro e introduzindo proteção solar interior nos vãos envidraçados", 0, 26, ""),
    RT6_3(526, "Conservação da caixilharia existente, substituindo e melhorando o fator solar do vidro", 0, 27, ""),
    RT6_4(527, "Instalação de uma segunda caixilharia interior e introdução de proteção solar exterior nos vãos envidraçados", 0, 28, ""),
    RT6_5(528, "Instalação de uma segunda caixilharia interior e introdução de proteção solar interior nos vãos envidraçados", 0, 29, ""),
    RT6_6(529, "Instalação de uma segunda caixilharia interior e melhoria do fator solar dos vidros", 0, 30, ""),
    RT6_7(530, "Substituição de caixilharia existente por uma nova caixilharia e introdução de proteção solar exterior nos vãos envidraçados", 0, 31, ""),
    RT6_8(531, "Substituição de caixilharia existente por uma nova caixilharia e introdução de proteção solar interior nos vãos envidraçados", 0, 32, ""),
    RT6_9(532, "Substituição de caixilharia existente por uma nova caixilharia e melhoria das características solares dos vidros", 0, 33, ""),
    RT6_10(533, "Instalação de dispositivos de sombreamento nos vãos envidraçados", 0, 308, ""),
    /**
     * getList(T7, ...) returns these 19 constants, ending with T7_117, whatever the isRecs flag.
     * fromValue(37), an id no constant declares, resolves to T7_2, whose id is 36.
     */
    T7_2(36, "Substituição do equipamento atual e/ou instalação de sistema de ar condicionado (bomba de calor) split, multisplit ou VRF com elevada classe energética, para climatização", 185, 0, "kW"),
    T7_101(334, "Substituição do equipamento atual e/ou instalação de sistema chiller do tipo bomba de calor com elevada classe energética, para climatização", 186, 0, "kW"),
    T7_102(335, "Substituição do equipamento atual e/ou instalação caldeira a biomassa com elevada eficiência, para aquecimento ambiente", 187, 0, "kW"),
    T7_103(336, "Substituição do equipamento atual e/ou instalação de caldeira de combustível líquido/gasoso com elevada classe energética, para aquecimento ambiente", 188, 0, "kW"),
    T7_1(35, "Substituição do equipamento atual e/ou instalação de caldeira de condensação, para aquecimento ambiente", 189, 0, "kW"),
    T7_104(337, "Substituição do equipamento atual e/ou instalação de recuperador de calor/salamandra com elevada eficiência, para aquecimento ambiente", 190, 0, "kW"),
    T7_105(338, "Instalação de sistema solar térmico para apoio a sistema principal de aquecimento ambiente", 191, 0, "m2"),
    T7_106(339, "Substituição, reforço ou aplicação de isolamento nas tubagens do sistema de distribuição de água quente para aquecimento ambiente", 192, 0, "ml"),
    T7_107(340, "Substituição do equipamento atual e/ou instalação de sistema chiller do tipo bomba de calor com elevada classe energética, para aquecimento ambiente e preparação de águas quentes sanitárias", 193, 0, "kW"),
    T7_108(341, "Substituição do equipamento atual e/ou instalação caldeira a biomassa com elevada eficiência, para aquecimento ambiente e preparação de águas quentes sanitárias", 194, 0, "kW"),
    T7_109(342, "Substituição do equipamento atual e/ou instalação de caldeira de combustível líquido/gasoso com elevada classe energética, para aquecimento ambiente e preparação de águas quentes sanitárias", 195, 0, "kW"),
    T7_110(343, "Substituição do equipamento atual e/ou instalação de caldeira de condensação, para aquecimento ambiente e preparação de águas quentes sanitárias", 196, 0, "kW"),
    T7_111(344, "Substituição do equipamento atual e/ou instalação de recuperador de calor/salamandra com elevada eficiência para aquecimento ambiente e preparação de águas quentes sanitárias", 197, 0, "kW"),
    T7_112(345, "Instalação de recuperador de calor em lareira aberta", 198, 0, "kW"),
    T7_113(346, "Instalação de emissores (radiadores, ventilo-convetores, etc.) aproveitando instalação existente", 199, 0, "un"),
    T7_114(347, "Instalação de sistema solar térmico para apoio a sistema principal de aquecimento ambiente e preparação de águas quentes sanitárias", 200, 0, "m2"),
    T7_115(348, "Substituição e/ou reforço de isolamento nas tubagens do sistema de distribuição de água quente para aquecimento ambiente e preparação de águas quentes sanitárias", 201, 0, "ml"),
    T7_116(349, "Efetuar manutenção do equipamento de climatização", 202, 0, "vg"),
    /**
     * T7_117, T8_106 and T10_104 share one description but have ids 700, 710 and 720 and sit in
     * different getList results (T7, T8 and T9 with false), so fromName returns the one belonging
     * to the association it is given.
     */
    T7_117(700, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores das bombas de circulação", 252, 0, "kW"),
    /**
     * getList(T8, ...) returns these seven regardless of the isRecs flag. fromValue(40) resolves
     * to T8_1, whose id is 39. T8_1 repeats T7_2's description, which fromName separates by
     * association.
     */
    T8_1(39, "Substituição do equipamento atual e/ou instalação de sistema de ar condicionado (bomba de calor) split, multisplit ou VRF com elevada classe energética, para climatização", 203, 0, "kW"),
    T8_101(350, "Substituição do equipamento atual e/ou instalação de sistema de ar condicionado chiller (bomba de calor) com elevada classe energética, para climatização", 204, 0, "kW"),
    T8_102(351, "Substituição do equipamento atual e/ou instalação de sistema de ar condicionado (só frio) split, multisplit ou VRF com elevada classe energética, para arrefecimento ambiente", 205, 0, "kW"),
    T8_103(352, "Substituição do equipamento atual e/ou instalação de sistema de ar condicionado do tipo chiller (só frio) com elevada classe energética, para arrefecimento ambiente", 206, 0, "kW"),
    T8_104(353, "Instalação de emissores aproveitando instalação existente", 207, 0, "un"),
    T8_105(354, "Efetuar manutenção do equipamento de climatização", 208, 0, "vg"),
    T8_106(710, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores das bombas de circulação", 253, 0, "kW"),
    /**
     * T9_1 to T9_104 open getList(T9, false); T9_3 is declared and listed before T9_2.
     * fromValue(45) resolves to T9_3, whose id is 44.
     */
    T9_1(42, "Substituição do equipamento atual e/ou instalação de esquentador com elevada eficiência para preparação de águas quentes sanitárias", 209, 0, "kW"),
    T9_101(355, "Substituição do equipamento atual e/ou instalação de caldeira a biomassa, para preparação de águas quentes sanitárias", 210, 0, "kW"),
    T9_3(44, "Substituição do equipamento atual e/ou instalação de caldeira de caldeira de combustível líquido/gasoso com elevada eficiência, para preparação de águas quentes sanitárias", 211, 0, "kW"),
    T9_2(43, "Substituição do equipamento atual e/ou instalação de caldeira de condensação, para preparação de águas quentes sanitárias", 212, 0, "kW"),
    T9_5(46, "Substituição do equipamento atual e/ou instalação de sistema bomba de calor com elevada classe energética, para preparação de águas quentes sanitárias", 213, 0, "kW"),
    T9_102(356, "Substituição do termoacumulador por outro mais eficiente", 214, 0, "kW"),
    T9_6(47, "Instalação e/ou reforço do isolamento do depósito de acumulação da água quente sanitária", 215, 0, "m2"),
    T9_7(48, "Substituição, reforço ou aplicação de isolamento nas tubagens do sistema de distribuição de águas quentes sanitárias", 216, 0, "ml"),
    T9_103(357, "Substituição, reforço ou aplicação de isolamento nas tubagens do sistema solar térmico", 217, 0, "ml"),
    T9_8(49, "Efetuar manutenção do equipamento de produção de águas quentes sanitárias", 218, 0, "vg"),
    T9_104(358, "Substituição e/ou instalação de chuveiros ou sistemas de duche com certificação e rotulagem associada, com elevada eficiência hídrica", 219, 0, "un"),
    /**
     * The switch in getList has no case for these T10 constants by their own prefix; they are
     * appended after the T9 constants in getList(T9, false). fromValue(55) resolves to T10_2,
     * whose id is 52.
     */
    T10_1(51, "Instalação de sistema solar térmico coletivo totalmente centralizado", 220, 0, "m2"),
    T10_2(52, "Instalação de sistema solar térmico coletivo com apoio individual e depósito de acumulação coletivo", 221, 0, "m2"),
    T10_3(53, "Instalação de sistema solar térmico coletivo com apoio e depósito de acumulação individualizado", 222, 0, "m2"),
    T10_4(54, "Instalação de sistema solar térmico individual – sistema termossifão", 223, 0, "m2"),
    T10_101(359, "Instalação de sistema solar térmico individual – sistema de circulação forçada", 224, 0, "m2"),
    T10_102(360, "Substituição de sistema ou de coletor solar térmico", 225, 0, "m2"),
    T10_103(361, "Efetuar manutenção de sistema solar térmico", 226, 0, "vg"),
    T10_104(720, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores das bombas de circulação", 254, 0, "kW"),
    /**
     * RT9_1 to RT9_8, then RT9_801 and RT9_802, open getList(T9, true); all have a zero toAdeneReh
     * code and an empty unit.
     */
    RT9_1(534, "Substituição do equipamento atual e/ou instalação de esquentador de elevado rendimento para preparação de águas quentes sanitárias", 0, 69, ""),
    RT9_2(535, "Substituição do equipamento atual e/ou instalação de caldeira de condensação para preparação de águas quentes sanitárias", 0, 70, ""),
    RT9_3(536, "Substituição do equipamento atual e/ou instalação de caldeira mural a gás para preparação de águas quentes sanitárias", 0, 71, ""),
    RT9_4(537, "Substituição do equipamento atual e/ou instalação de caldeira mural a gasóleo para preparação de águas quentes sanitárias", 0, 72, ""),
    RT9_5(538, "Substituição do equipamento atual e/ou instalação de bomba de calor de elevada eficiência para preparação de águas quentes sanitárias", 0, 73, ""),
    RT9_6(539, "Instalação e/ou reforço do isolamento do depósito de acumulação da água quente sanitária", 0, 74, ""),
    RT9_7(540, "Aplicação de isolamento nas tubagens do sistema de distribuição de água quente sanitária", 0, 75, ""),
    RT9_8(541, "Manutenção do aparelho de AQS", 0, 76, ""),
    RT9_801(655, "Aproveitamento do calor rejeitado pelo sistema de frio para preparação de AQS", 0, 122, ""),
    RT9_802(656, "Substituição do equipamento atual e/ou instalação de caldeira a biomassa, para preparação de águas quentes sanitárias", 0, 210, ""),
    /**
     * RT10_1 to RT10_5 follow the RT9 constants in getList(T9, true); no case of getList is keyed
     * to them alone.
     */
    RT10_1(542, "Instalação de sistema solar térmico coletivo totalmente centralizado", 0, 77, ""),
    RT10_2(543, "Instalação de sistema solar térmico coletivo com apoio individual", 0, 78, ""),
    RT10_3(544, "Instalação de sistema solar térmico coletivo com apoio e depósito de acumulação individualizado", 0, 79, ""),
    RT10_4(545, "Instalação de sistema solar térmico individual", 0, 80, ""),
    RT10_5(546, "Instalação de sistema solar térmico coletivo com depósito de acumulação", 0, 81, ""),
    /**
     * T12_20 to T12_261 make up getList(T12, true), but in a different order: T12_26 and T12_261
     * come before T12_24, and T12_25 is last. Several of them carry the same number as id and
     * toAdeneRecs code, such as 98 and 98 here.
     */
    T12_20(98, "Reformulação do sistema de ventilação com garantia dos caudais de ar novo previstos no RECS", 0, 98, ""),
    T12_21(99, "Ajuste dos níveis de ventilação à intensidade de utilização dos espaços", 0, 99, ""),
    T12_22(100, "Integração de aberturas na envolvente do edifício dotadas de dispositivos de regulação", 0, 100, ""),
    T12_23(101, "Integração de sistema de arrefecimento pelo solo, associado à ventilação", 0, 101, ""),
    /**
     * T12_24 and T12_25 both use id 120. fromValue(120) is not special-cased, so the loop over
     * values() meets T12_24 first and returns it every time; T12_25 is reached through
     * getList(T12, true) or fromName instead.
     */
    T12_24(120, "Instalação de dispositivos de passagem de ar entre os compartimentos", 0, 120, ""),
    T12_25(120, "Reformulação do sistema de ventilação com garantia dos caudais de ar novo previstos na Portaria n. 138-I/2021", 0, 315, ""),
    T12_26(548, "Colocação de um ventilador mecânico nas instalações sanitárias", 0, 118, ""),
    T12_261(620, "Colocação de ventilador mecânico com recuperador de calor", 0, 119, ""),
    /**
     * These constants form getList(T12, false), whose order starts with T12_2, T12_9, T12_1 and
     * T12_101 and then follows declaration order, ending with T12_109 and T12_110.
     */
    T12_101(362, "Instalação de aberturas de ventilação permanentes, com fecho manual, nas janelas/caixa de estore/parede", 237, 0, "un"),
    /**
     * fromValue(71), an id no constant declares, resolves to T12_1, whose id is 65.
     */
    T12_1(65, "Instalação de aberturas auto-reguláveis, com/sem fecho manual, nas janelas/caixa de estore/parede", 238, 0, "un"),
    T12_3(67, "Redução da permeabilidade ao ar de portas e janelas – Aplicação de vedantes no contorno das juntas móveis", 239, 0, "ml"),
    T12_102(363, "Redução da permeabilidade ao ar de janelas - Instalação de dispositivos de oclusão noturna com baixa permeabilidade ao ar", 240, 0, "m2"),
    T12_103(364, "Redução da permeabilidade ao ar das caixas de estore – Aplicação de vedantes nas juntas dos elementos da caixa de estore", 241, 0, "ml"),
    T12_104(365, "Redução da permeabilidade ao ar das caixas de estore – Instalação de caixa de estore de baixa permeabilidade ao ar", 242, 0, "m2"),
    T12_4(68, "Instalação de dispositivos de passagem de ar entre os compartimentos", 243, 0, "un"),
    /**
     * fromValue(72) resolves to T12_2, whose id is 66; T12_2 is also the first entry of
     * getList(T12, false).
     */
    T12_2(66, "Instalação de sistema mecânico individual de extração de ar em compartimentos de serviço e de funcionamento intermitente", 244, 0, "kW"),
    T12_5(69, "Instalação de sistema mecânico de extração de ar (individual/coletivo) em compartimentos de serviço de funcionamento contínuo", 245, 0, "kW"),
    T12_105(366, "Assegurar funcionamento contínuo (24h/dia) de sistemas coletivos de ventilação mecânica", 246, 0, "kW"),
    T12_106(367, "Atualização/substituição dos motores/ventiladores de sistemas coletivos, assegurando um funcionamento contínuo", 247, 0, "kW"),
    T12_107(368, "Atualização/substituição das bocas de extração de sistemas mecânicos por outras auto-reguláveis ou higroreguláveis", 248, 0, "kW"),
    T12_6(369, "Colocação dos aparelhos de combustão do tipo B (esquentadores) em local que garanta o funcionamento adequado", 249, 0, "vg"),
    T12_108(370, "Alteração de condições de extração associadas a aparelhos de combustão", 250, 0, "vg"),
    T12_9(73, "Implementação de recuperação de calor nos sistemas de ventilação", 251, 0, "kW"),
    T12_109(730, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores dos ventiladores", 255, 0, "kW"),
    T12_110(731, "Otimização dos níveis de ventilação à intensidade de utilização dos espaços por equipamento", 256, 0, "kW"),
    /**
     * getList(T11, ...) returns these ten constants in declaration order regardless of the isRecs
     * flag. fromValue(64) resolves to T11_1, whose id is 56.
     */
    T11_1(56, "Instalação de sistema solar fotovoltaico ligado à rede de baixa tensão", 227, 0, "kWp"),
    T11_2(57, "Instalação de sistema solar fotovoltaico autónomo sem apoio", 228, 0, "kWp"),
    T11_3(58, "Instalação de sistema solar fotovoltaico autónomo com gerador de apoio", 229, 0, "kWp"),
    /**
     * T11_101 reuses id 362, already used by T12_101, which is declared earlier; the fallback loop
     * in fromValue stops at T12_101, so fromValue(362) never returns T11_101.
     */
    T11_101(362, "Instalação de sistema solar em autoconsumo, com apoio da rede (sistema bidirecional)", 230, 0, "kWp"),
    T11_4(59, "Instalação de aerogerador ligado à rede de baixa tensão", 231, 0, "kW"),
    T11_5(60, "Instalação de aerogerador autónomo sem apoio", 232, 0, "kW"),
    T11_6(61, "Instalação de aerogerador autónomo com gerador de apoio", 233, 0, "kW"),
    T11_7(62, "Instalação de sistema de aproveitamento de energia geotérmica", 234, 0, "kW"),
    T11_8(63, "Instalação de sistema de aproveitamento de energia hídrica", 235, 0, "kW"),
    /**
     * T11_102 reuses id 363, also used by the earlier-declared T12_102, so fromValue(363) returns
     * T12_102 and T11_102 is reachable only through getList(T11, ...) or fromName.
     */
    T11_102(363, "Instalação de sistema solar termodinâmico", 236, 0, "kW"),
    /**
     * getList(T20, ...) returns these five regardless of the isRecs flag, even though they have an
     * empty unit and a zero toAdeneReh code. Here the id and the toAdeneRecs code differ for
     * T20_2, T20_5 and T20_6, so neither can be read for the other.
     */
    T20_1(91, "Otimização do consumo em standby", 0, 91, ""),
    T20_2(92, "Instalação de motor mais eficiente", 0, 310, ""),
    T20_4(94, "Instalação de sistema de regeneração de energia", 0, 94, ""),
    T20_5(95, "Substituição de equipamentos por outros de maior eficiência energética", 0, 96, ""),    
    T20_6(810, "Instalação de sistema de gestão de energia (GT/GTC)", 0, 311, ""), 
    /**
     * getList(T21, ...) returns all of these in declaration order regardless of the flag; ids run
     * 200 to 221 with gaps, then T21_23 has id 800.
     */
    T21_1(200, "Instalação de sistema de recuperação de calor nas UTA’s e/ou UTAN’s para aquecimento ambiente", 0, 35, ""),
    T21_2(201, "Substituição do equipamento atual e/ou instalação de caldeira de baixa temperatura para aquecimento ambiente", 0, 36, ""),
    T21_3(202, "Substituição do equipamento atual e/ou instalação de caldeira de condensação para aquecimento ambiente", 0, 37, ""),
    T21_4(203, "Substituição do equipamento atual e/ou instalação de chiller mais eficiente para arrefecimento ambiente", 0, 38, ""),
    T21_5(204, "Substituição do equipamento atual e/ou instalação de bomba de calor mais eficiente para climatização", 0, 39, ""),
    T21_6(205, "Substituição do equipamento atual e/ou instalação de bomba de calor com recuperação de energia", 0, 40, ""),
    T21_7(206, "Instalação de sistema de acumulação térmica de frio ou calor para armazenamento de energia", 0, 41, ""),
    T21_8(207, "Instalação de sistema free-cooling para arrefecimento ambiente", 0, 42, ""),
    T21_9(208, "Instalação de sistema de cogeração/trigeração para produção de eletricidade e energia térmica", 0, 43, ""),
    T21_10(209, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores dos ventiladores", 0, 45, ""),
    T21_11(210, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores das bombas de circulação do sistema de climatização", 0, 46, ""),
    T21_14(213, "Redução das perdas de carga nas redes de distribuição de energia térmica", 0, 49, ""),
    T21_15(214, "Reforço do isolamento térmico nas redes de distribuição de energia térmica", 0, 50, ""),
    T21_16(215, "Introdução de estratégias de ventilação 'displacement'", 0, 52, ""),
    T21_17(216, "Reforço dos níveis de filtragem nos equipamentos de emissão e difusão de energia térmica", 0, 53, ""),
    T21_19(218, "Adaptação do funcionamento das instalações em função da ocupação", 0, 56, ""),
    T21_20(219, "Instalação de contadores para registo dos consumos de energia dos principais consumidores", 0, 57, ""),
    T21_21(220, "Redução/eliminação de consumos em períodos de não ocupação", 0, 58, ""),
    T21_22(221, "Otimização dos parâmetros de funcionamento do sistema de AVAC (set-points)", 0, 59, ""),
    T21_23(800, "Substituição dos equipamentos atuais e/ou instalação de elementos propulsores de fluidos de transporte para distribuição de energia térmica", 0, 309, ""),    
    /**
     * getList(T22, ...) returns these ten regardless of the flag. T22_1 to T22_9 repeat
     * descriptions used by T11 constants; fromName picks between them by the association passed
     * in.
     */
    T22_1(82, "Instalação de sistema solar fotovoltaico ligado à rede de baixa tensão", 0, 82, ""),
    T22_2(83, "Instalação de sistema solar fotovoltaico autónomo sem apoio", 0, 83, ""),
    T22_3(84, "Instalação de sistema solar fotovoltaico autónomo com gerador de apoio", 0, 84, ""),
    T22_4(85, "Instalação de aerogerador ligado à rede elétrica", 0, 85, ""),
    T22_5(86, "Instalação de aerogerador autónomo sem apoio", 0, 86, ""),
    T22_6(87, "Instalação de aerogerador autónomo com gerador de apoio", 0, 87, ""),
    T22_7(88, "Instalação de sistema de aproveitamento de energia geotérmica", 0, 88, ""),
    T22_8(89, "Instalação de sistema de aproveitamento de energia hídrica", 0, 89, ""),
    T22_9(90, "Instalação de caldeira de biomassa", 0, 90, ""),
    T22_10(670, "Otimização  do controlo do sistema de frio", 0, 123, ""),
    /**
     * getList(T23, ...) returns these ten regardless of the flag; they have an empty unit and a
     * zero toAdeneReh code.
     */
    T23_1(230, "Substituição das lâmpadas atuais e/ou instalação de lâmpadas fluorescentes de elevado rendimento", 0, 60, ""),
    T23_2(231, "Substituição das lâmpadas atuais e/ou instalação de lâmpadas mais eficientes com balastro incorporado", 0, 61, ""),
    T23_3(232, "Substituição das lâmpadas atuais e/ou instalação de LED’s para iluminação", 0, 62, ""),
    T23_4(233, "Substituição dos balastros ferromagnéticos atuais e/ou instalação de balastros eletrónicos", 0, 63, ""),
    T23_5(234, "Substituição do refletor atual e/ou instalação de refletor da luminária de elevada eficiência", 0, 64, ""),
    T23_6(235, "Substituição do difusor atual e/ou instalação de difusor da luminária com refletor", 0, 65, ""),
    T23_7(236, "Instalação de detetores ou sensores de presença para controlo e da iluminação", 0, 66, ""),
    T23_8(237, "Instalação de sistemas de regulação de fluxo (dimmers) com células fotelétricas para controlo e regulação dos sistemas de iluminação", 0, 67, ""),
    T23_9(238, "Instalação de temporizadores para controlo e da iluminação", 0, 68, ""),
    T23_10(650, "Instalação de túneis de luz e sistema de regulação de fluxo", 0, 121, ""),
    /**
     * T28 repeats most T23 descriptions but carries ids 900 to 908, a toAdeneReh code and the unit
     * "un"; getList(T28, ...) returns them in declaration order regardless of the flag.
     */
    T28_1(900, "Substituição das lâmpadas atuais e/ou instalação de lâmpadas fluorescentes de elevado rendimento", 257, 0, "un"),
    T28_2(901, "Substituição das lâmpadas atuais e/ou instalação de lâmpadas mais eficientes com balastro incorporado", 258, 0, "un"),
    T28_3(902, "Substituição das lâmpadas atuais e/ou instalação de LED’s para iluminação", 259, 0, "un"),
    T28_4(903, "Substituição dos balastros ferromagnéticos atuais e/ou instalação de balastros eletrónicos", 260, 0, "un"),
    T28_5(904, "Substituição do refletor atual e/ou instalação de refletor da luminária de elevada eficiência", 261, 0, "un"),
    T28_6(905, "Substituição do difusor atual e/ou instalação de difusor da luminária com refletor", 262, 0, "un"),
    T28_7(906, "Instalação de detetores ou sensores de presença para controlo da iluminação", 263, 0, "un"),
    T28_8(907, "Instalação de sistemas de regulação de fluxo (dimmers) com células fotelétricas para controlo e regulação dos sistemas de iluminação", 264, 0, "un"),
    T28_9(908, "Instalação de temporizadores para controlo da iluminação", 265, 0, "un"),
    /**
     * getList(T29, ...) returns these four. The unit strings in this enum are free text, and T29_1
     * and T36_1 use the compound form "un/fase".
     */
    T29_1(910, "Instalação de sistema de gestão de energia", 266, 0, "un/fase"),
    T29_2(911, "Instalação de contadores para registo dos consumos de energia dos principais consumidores", 267, 0, "un"),
    T29_3(912, "Adaptação do funcionamento das instalações com sensores de ocupação", 268, 0, "un"),
    T29_4(913, "Otimização dos parâmetros de funcionamento do sistema de AVAC (set-points)", 269, 0, "un"),
    /**
     * getList(T30, ...) returns these eight regardless of the flag; the descriptions are shorter,
     * general forms of T1, T2, T4 and T5 texts, so fromName needs the T30 association to find
     * them.
     */
    T30_1(915, "Isolamento térmico em paredes exteriores", 270, 0, "m2"),
    T30_2(916, "Isolamento térmico de cobertura inclinada", 271, 0, "m2"),
    T30_3(917, "Isolamento térmico de cobertura plana", 272, 0, "m2"),
    T30_4(918, "Aplicação de teto falso com isolamento térmico", 273, 0, "m2"),
    T30_5(919, "Aplicação de isolamento térmico sobre teto falso existente", 274, 0, "m2"),
    T30_6(920, "Isolamento térmico de pavimentos exteriores", 275, 0, "m2"),
    T30_7(921, "Isolamento térmico de pavimentos interiores", 276, 0, "m2"),
    T30_8(922, "Isolamento térmico de pontes térmicas planas", 277, 0, "m2"),
    /**
     * getList(T31, ...) returns only these two constants.
     */
    T31_1(925, "Substituição de vãos envidraçados existentes por novos vãos envidraçados com melhor desempenho energético", 278, 0, "m2"),
    T31_2(926, "Instalação de proteções solares", 279, 0, "m2"),
    /**
     * getList(T32, ...) returns these six, mixing "kW", "ml", "m2" and "un" units within one
     * group.
     */
    T32_1(930, "Substituição de equipamentos por outros de maior eficiência energética", 280, 0, "kW"),
    T32_2(931, "Substituição, reforço ou aplicação de isolamento nas tubagens do sistema de distribuição", 281, 0, "ml"),
    T32_3(932, "Instalação e/ou reforço do isolamento do depósito de acumulação", 282, 0, "m2"),
    T32_4(933, "Substituição e/ou instalação de chuveiros ou sistemas de duche com certificação e rotulagem associada, com elevada eficiência hídrica", 283, 0, "un"),    
    T32_5(934, "Instalação de sistema solar térmico coletivo", 284, 0, "m2"),
    T32_6(935, "Substituição de sistema ou de coletor solar térmico", 285, 0, "m2"),
    /**
     * getList(T33, ...) returns these five; T33_5 repeats T11_102's description, which fromName
     * separates by association.
     */
    T33_1(940, "Instalação de sistema solar fotovoltaico para autoconsumo", 286, 0, "kWp"),
    T33_2(941, "Instalação de aerogerador para autoconsumo", 287, 0, "kW"),
    T33_3(942, "Instalação de sistema de aproveitamento de energia geotérmica para autoconsumo", 288, 0, "kW"),
    T33_4(943, "Instalação de sistema de aproveitamento de energia mini-hídrica para autoconsumo", 289, 0, "kW"),
    T33_5(944, "Instalação de sistema solar termodinâmico", 290, 0, "kW"),
    /**
     * getList(T34, ...) returns these five; T34_2 to T34_4 use the unit "m3/h", and T34_1 repeats
     * the description of T12_4 and T12_24.
     */
    T34_1(950, "Instalação de dispositivos de passagem de ar entre os compartimentos", 291, 0, "un"),
    T34_2(951, "Colocação de ventilador mecânico", 292, 0, "m3/h"),
    T34_3(952, "Implementação de recuperação de calor nos sistemas de ventilação", 293, 0, "m3/h"),
    T34_4(953, "Reformulação do sistema de ventilação com garantia de caudais de ar novo", 294, 0, "m3/h"),
    T34_5(954, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade nos motores dos ventiladores", 307, 0, "kW"),
    /**
     * getList(T35, ...) returns these four in declaration order.
     */
    T35_1(960, "Substituição das lâmpadas atuais e/ou instalação de lâmpadas mais eficientes", 295, 0, "kW"),
    T35_2(961, "Substituição dos balastros ferromagnéticos atuais e/ou instalação de balastros eletrónicos", 296, 0, "kW"),
    T35_3(962, "Instalação de detetores ou sensores de presença para controlo da iluminação", 297, 0, "un"),
    T35_4(963, "Instalação de sistemas de regulação de fluxo (dimmers) com células fotelétricas para controlo e regulação dos sistemas de iluminação", 298, 0, "un"),
    /**
     * getList(T36, ...) returns these eight; T36_8 ends the constant list, so the semicolon after
     * it separates constants from fields.
     */
    T36_1(965, "Instalação de sistema de gestão de energia", 299, 0, "un/fase"),
    T36_2(966, "Instalação de contadores para registo dos consumos de energia dos principais consumidores", 300, 0, "un"),
    T36_3(967, "Redução/eliminação de consumos em períodos de não ocupação por equipamento", 301, 0, "un"),
    T36_4(968, "Otimização dos parâmetros de funcionamento do sistema de AVAC (set-points) por termoestato", 302, 0, "un"),
    T36_5(969, "Substituição dos equipamentos atuais e/ou instalação de variadores de velocidade em motores", 303, 0, "kW"),
    T36_6(970, "Instalação de sistema de regeneração de energia em meios de elevação mecânica", 304, 0, "kW"),
    T36_7(971, "Substituição de equipamentos por outros de maior eficiência energética em meios de elevação mecânica", 305, 0, "kW"),
    T36_8(972, "Otimização do consumo em standby de meios de elevação mecânica", 306, 0, "kW");
    


    /**
     * Id used by toValue and matched by fromValue; it is not unique, since 120, 362 and 363 each
     * appear twice.
     */
    private int m_value;
    /**
     * Returned by toAdeneReh; zero for every constant whose unit is empty.
     */
    private int m_rehValue;
    /**
     * Full description text returned by toName and compared by fromName with String.equals.
     */
    private String m_name;
    /**
     * Returned by toAdeneRecs; zero for unit-bearing constants except T6_3.
     */
    private int m_recsValue;
    /**
     * The initializer runs first but the constructor always overwrites this with the unit
     * argument, so the empty string here is never the value read back.
     */
    private String m_unit = "";

    /**
     * Parameters arrive as id, description, toAdeneReh code, toAdeneRecs code, unit, which is not
     * the field order above. The two codes are both int, so swapping the third and fourth
     * arguments in a declaration would compile and silently exchange them.
     */
    private ImprovementMeasureResumeEn(int value, String name, int rehv, int recsv, String unit) {
        this.m_rehValue = rehv;
        this.m_recsValue = recsv;
        this.m_name = name;
        this.m_value = value;
        this.m_unit = unit;
    }

    /**
     * Returns the text fromName compares against, character for character.
     */
    public String toName() {
        return m_name;
    }

    /**
     * Returns the id; passing it to fromValue does not always give this constant back, because of
     * the remapped ids and repeated ids described at the declarations.
     */
    public int toValue() {
        return m_value;
    }

    /**
     * Returns an empty string for constants declared with a zero toAdeneReh code.
     */
    public String toUnit() {
        return m_unit;
    }

    /**
     * Returns zero for the constants with an empty unit, such as the RT groups and T20 to T23.
     */
    public int toAdeneReh() {
        return m_rehValue;
    }

    /**
     * Returns zero for unit-bearing constants other than T6_3.
     */
    public int toAdeneRecs() {
        return m_recsValue;
    }

    /**
     * Builds a new ArrayList on each call, so a caller may add or remove entries without affecting
     * later calls. Only T1, T2, T4, T5, T6, T9 and T12 read isRecs; every other case returns the
     * same constants for either flag value. For example getList(T6, true) yields RT6_1 to RT6_10
     * and then T6_3, eleven entries.
     */
    public static List<ImprovementMeasureResumeEn> getList(ImprovementAssociationMeasureEn association, boolean isRecs) {
        List<ImprovementMeasureResumeEn> list = new ArrayList<>();

        // This is an arrow-form switch statement on an enum, so cases do not fall through, an
        // association with no case leaves the list empty, and a null association throws
        // NullPointerException.
        switch(association) {
            case T1 -> {
                // With the flag false the T1 branch returns unit-bearing constants; with it true,
                // the RT1 constants whose unit is empty.
                if(!isRecs) {
                    list.add(T1_1);
                    list.add(T1_2);
                    list.add(T1_101);
                    list.add(T1_3);
                    list.add(T1_4);
                    list.add(T1_102);
                    list.add(T1_5);
                    list.add(T1_6);
                    list.add(T1_7);
                    list.add(T1_103);
                    list.add(T1_104);
                    list.add(T1_105);
                    list.add(T1_106);
                }
                else {
                    list.add(RT1_1);
                    list.add(RT1_2);
                    list.add(RT1_3);
                    list.add(RT1_4);
                    list.add(RT1_5);
                    list.add(RT1_6);
                    list.add(RT1_7);
                    list.add(RT1_8);
                    list.add(RT1_9);
                }
            }
            case T2 -> {
                if(!isRecs) {
                    list.add(T2_1);
                    list.add(T2_101);
                    list.add(T2_2);
                    list.add(T2_102);
                    list.add(T2_3);
                    list.add(T2_103);
                    list.add(T2_4);
                    list.add(T2_104);
                    list.add(T2_105);
                }
                else {
                    list.add(RT2_1);
                    list.add(RT2_2);
                    list.add(RT2_3);
                    list.add(RT2_4);
                }
            }
            case T4 -> {
                if(!isRecs) {
                    list.add(T4_1);
                    list.add(T4_2);
                    list.add(T4_4);
                    list.add(T4_5);
                    list.add(T4_101);
                }
                else {
                    list.add(RT4_1);
                    list.add(RT4_2);
                    list.add(RT4_3);
                    list.add(RT4_4);
                    list.add(RT4_5);
                    list.add(RT4_6);
                }
            }
            case T5 -> {
                if(!isRecs) {
                    list.add(T5_1);
                    list.add(T5_2);
                    list.add(T5_101);
                    list.add(T5_3);
                    list.add(T5_4);
                    list.add(T5_5);
                }
                else {
                    list.add(RT5_1);
                    list.add(RT5_2);
                    list.add(RT5_3);
                    list.add(RT5_4);
                    list.add(RT5_5);
                }
            }
            // The T6 branch is the only one where both flag values include a shared constant,
            // T6_3.
            case T6 -> {
                if(!isRecs) {
                    list.add(T6_7);
                    list.add(T6_101);
                    list.add(T6_4);
                    list.add(T6_1);
                    list.add(T6_102);
                    list.add(T6_10);
                    list.add(T6_103);
                    list.add(T6_104);
                    list.add(T6_105);
                    list.add(T6_106);
                    list.add(T6_107);
                    list.add(T6_108);
                    list.add(T6_109);
                    list.add(T6_110);
                    list.add(T6_111);
                    list.add(T6_112);
                    list.add(T6_113);
                    list.add(T6_114);
                    list.add(T6_115);
                    list.add(T6_116);
                    list.add(T6_117);
                    list.add(T6_118);
                    list.add(T6_119);
                    list.add(T6_120);
                    // T6_3 is added last in the false branch, after the 24 other T6 constants.
                    list.add(T6_3);
                }
                else {
                    list.add(RT6_1);
                    list.add(RT6_2);
                    list.add(RT6_3);
                    list.add(RT6_4);
                    list.add(RT6_5);
                    list.add(RT6_6);
                    list.add(RT6_7);
                    list.add(RT6_8);
                    list.add(RT6_9);
                    list.add(RT6_10);
                    // Adding T6_3 again here means the flag-true T6 result also includes a
                    // constant with a non-zero toAdeneReh code.
                    list.add(T6_3);
                }
            }
            // T7 has no isRecs check, so both flag values give these same 19 entries.
            case T7 -> {
                list.add(T7_2);
                list.add(T7_101);
                list.add(T7_102);
                list.add(T7_103);
                list.add(T7_1);
                list.add(T7_104);
                list.add(T7_105);
                list.add(T7_106);
                list.add(T7_107);
                list.add(T7_108);
                list.add(T7_109);
                list.add(T7_110);
                list.add(T7_111);
                list.add(T7_112);
                list.add(T7_113);
                list.add(T7_114);
                list.add(T7_115);
                list.add(T7_116);
                list.add(T7_117);
            }
            case T8 -> {
                list.add(T8_1);
                list.add(T8_101);
                list.add(T8_102);
                list.add(T8_103);
                list.add(T8_104);
                list.add(T8_105);
                list.add(T8_106);
            }
            // The T9 false branch adds T9 then T10 constants, and the true branch adds RT9 then
            // RT10 constants, so each result spans two prefixes.
            case T9 -> {
                if(!isRecs) {
                    list.add(T9_1);
                    list.add(T9_101);
                    list.add(T9_3);
                    list.add(T9_2);
                    list.add(T9_5);
                    list.add(T9_102);
                    list.add(T9_6);
                    list.add(T9_7);
                    list.add(T9_103);
                    list.add(T9_8);
                    list.add(T9_104);
                    // T10 constants are added only here, after T9_104.
                    list.add(T10_1);
                    list.add(T10_2);
                    list.add(T10_3);
                    list.add(T10_4);
                    list.add(T10_101);
                    list.add(T10_102);
                    list.add(T10_103);
                    list.add(T10_104);
                }
                else {
                    list.add(RT9_1);
                    list.add(RT9_2);
                    list.add(RT9_3);
                    list.add(RT9_4);
                    list.add(RT9_5);
                    list.add(RT9_6);
                    list.add(RT9_7);
                    list.add(RT9_8);
                    list.add(RT9_801);
                    list.add(RT9_802);
                    list.add(RT10_1);
                    list.add(RT10_2);
                    list.add(RT10_3);
                    list.add(RT10_4);
                    list.add(RT10_5);
                }
            }
            case T11 -> {
                list.add(T11_1);
                list.add(T11_2);
                list.add(T11_3);
                list.add(T11_101);
                list.add(T11_4);
                list.add(T11_5);
                list.add(T11_6);
                list.add(T11_7);
                list.add(T11_8);
                list.add(T11_102);
            }
            // The false-branch order here deliberately differs from declaration order; callers
            // reading the list positionally get T12_2 first, not T12_101.
            case T12 -> {
                if(!isRecs) {
                    list.add(T12_2);
                    list.add(T12_9);
                    list.add(T12_1);
                    list.add(T12_101);
                    list.add(T12_3);
                    list.add(T12_102);
                    list.add(T12_103);
                    list.add(T12_104);
                    list.add(T12_4);
                    list.add(T12_5);
                    list.add(T12_105);
                    list.add(T12_106);
                    list.add(T12_107);
                    list.add(T12_6);
                    list.add(T12_108);
                    list.add(T12_109);
                    list.add(T12_110);
                }
                else {
                    // T12_26 and T12_261 are added before T12_24 and T12_25 although they are
                    // declared after them.
                    list.add(T12_20);
                    list.add(T12_21);
                    list.add(T12_22);
                    list.add(T12_23);
                    list.add(T12_26);
                    list.add(T12_261);
                    list.add(T12_24);
                    list.add(T12_25);
                }
            }
            // T20 through T23 return constants with empty units for either flag value.
            case T20 -> {
                list.add(T20_1);
                list.add(T20_2);
                list.add(T20_4);
                list.add(T20_5);
                list.add(T20_6);
            }
            case T21 -> {
                list.add(T21_1);
                list.add(T21_2);
                list.add(T21_3);
                list.add(T21_4);
                list.add(T21_5);
                list.add(T21_6);
                list.add(T21_7);
                list.add(T21_8);
                list.add(T21_9);
                list.add(T21_10);
                list.add(T21_11);
                list.add(T21_14);
                list.add(T21_15);
                list.add(T21_16);
                list.add(T21_17);
                list.add(T21_19);
                list.add(T21_20);
                list.add(T21_21);
                list.add(T21_22);
                list.add(T21_23);
            }
            case T22 -> {
                list.add(T22_1);
                list.add(T22_2);
                list.add(T22_3);
                list.add(T22_4);
                list.add(T22_5);
                list.add(T22_6);
                list.add(T22_7);
                list.add(T22_8);
                list.add(T22_9);
                list.add(T22_10);
            }
            case T23 -> {
                list.add(T23_1);
                list.add(T23_2);
                list.add(T23_3);
                list.add(T23_4);
                list.add(T23_5);
                list.add(T23_6);
                list.add(T23_7);
                list.add(T23_8);
                list.add(T23_9);
                list.add(T23_10);
            }
            case T28 -> {
                list.add(T28_1);
                list.add(T28_2);
                list.add(T28_3);
                list.add(T28_4);
                list.add(T28_5);
                list.add(T28_6);
                list.add(T28_7);
                list.add(T28_8);
                list.add(T28_9);
            }
            case T29 -> {
                list.add(T29_1);
                list.add(T29_2);
                list.add(T29_3);
                list.add(T29_4);
            }
            case T30 -> {
                list.add(T30_1);
                list.add(T30_2);
                list.add(T30_3);
                list.add(T30_4);
                list.add(T30_5);
                list.add(T30_6);
                list.add(T30_7);
                list.add(T30_8);
            }
            case T31 -> {
                list.add(T31_1);
                list.add(T31_2);
            }
            case T32 -> {
                list.add(T32_1);
                list.add(T32_2);
                list.add(T32_3);
                list.add(T32_4);
                list.add(T32_5);
                list.add(T32_6);
            }
            case T33 -> {
                list.add(T33_1);
                list.add(T33_2);
                list.add(T33_3);
                list.add(T33_4);
                list.add(T33_5);
            }
            case T34 -> {
                list.add(T34_1);
                list.add(T34_2);
                list.add(T34_3);
                list.add(T34_4);
                list.add(T34_5);
            }
            case T35 -> {
                list.add(T35_1);
                list.add(T35_2);
                list.add(T35_3);
                list.add(T35_4);
            }
            case T36 -> {
                list.add(T36_1);
                list.add(T36_2);
                list.add(T36_3);
                list.add(T36_4);
                list.add(T36_5);
                list.add(T36_6);
                list.add(T36_7);
                list.add(T36_8);
            }
            // T27 is the only case that returns T1_8 and T1_9; the case is placed last, but arrow
            // cases do not depend on order.
            case T27 -> {
                    list.add(T1_8);
                    list.add(T1_9);
            }   
        }

        // The list is empty when no case matched the association.
        return list;
    }

    /**
     * Checks a fixed set of remapped ids first and otherwise scans values() for an equal id,
     * returning null if none matches. For example fromValue(29) returns T6_4, fromValue(14)
     * reaches the loop and returns T4_1, and fromValue(0) or any negative id returns null because
     * no constant declares them.
     */
    public static ImprovementMeasureResumeEn fromValue(int value) {
        // Ids 16, 19, 71, 29, 30, 55, 32, 33, 40, 64, 26, 72, 45 and 37 belong to no constant, so
        // without these branches the loop would return null for them.
        if(value == 16) {
            return T4_1;
        }
        else if(value == 19) {
            return T4_4;
        }
        else if(value == 71) {
            return T12_1;
        }
        else if(value == 29 || value == 30) {
            return T6_4;
        }
        else if(value == 55) {
            return T10_2;
        }
        else if(value == 32 || value == 33) {
            return T6_7;
        }
        else if(value == 40) {
            return T8_1;
        }
        else if(value == 64) {
            return T11_1;
        }
        else if(value == 26) {
            return T6_1;
        }
        else if(value == 72) {
            return T12_2;
        }
        else if(value == 45) {
            return T9_3;
        }
        else if(value == 534) {
            return RT9_1;
        }
        else if(value == 37) {
            return T7_2;
        }
        else {
            // values() returns the constants in declaration order, and the first equal id wins,
            // which decides the result for repeated ids 120, 362 and 363.
            for(ImprovementMeasureResumeEn spt : ImprovementMeasureResumeEn.values()) {
                if(spt.toValue() == value) {
                    return spt;
                }
            }
        }
        // Reached only when the loop found no equal id; callers must handle null.
        return null;
    }

    /**
     * Matches the whole description exactly, and only within getList(association, isRecs), so the
     * same text can resolve to different constants. For example the description shared by T12_4,
     * T12_24 and T34_1 returns T12_4 for T12 with false, T12_24 for T12 with true and T34_1 for
     * T34; a text outside that list, or a null name, returns null.
     */
    public static ImprovementMeasureResumeEn fromName(String name, ImprovementAssociationMeasureEn association, boolean isRecs) {
        // Each call builds a new list through getList, so this also throws NullPointerException
        // for a null association and returns null when the association has no case.
        for(ImprovementMeasureResumeEn spt : getList(association, isRecs)) {
            // The comparison is case-sensitive and includes punctuation; some descriptions use an
            // en dash and others a hyphen, so text with the other dash character does not match.
            if(spt.toName().equals(name)) {
                return spt;
            }
        }

        // Returned when no entry of the chosen list has exactly this description.
        return null;
    }
}
