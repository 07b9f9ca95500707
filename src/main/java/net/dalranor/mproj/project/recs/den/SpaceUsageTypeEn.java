/*
 * Lists building space-usage categories, each with a numeric code, a label, three DPI values and
 * two pairs of Fo and Fd factors. Each getter takes a CalculationModelEn and picks a column: DPI
 * has three periods (eDEC_2013, then models below eJUL_2021, then eJUL_2021 onwards), while Fo and
 * Fd have only two, split at eJUL_2021. toName appends the chosen DPI to the label for codes up to
 * 100. Stored codes map back to constants through fromValue.
 */
package net.dalranor.mproj.project.recs.den;

import net.dalranor.mproj.project.den.CalculationModelEn;

public enum SpaceUsageTypeEn {

    /**
     * Arguments run DPI before 2016, DPI after 2016, DPI from 2021, then Fo and Fd for 2013, then
     * Fo and Fd for 2021. For T16, toDPI gives 4.0 under eDEC_2013, 3.4 under later models below
     * eJUL_2021 and 2.1 from eJUL_2021 on; toFo gives 0.9 before eJUL_2021 and 0.7 after.
     */
    T16(15, "Armazéns", 4.0, 3.4, 2.1, 0.9, 1.0, 0.7, 0.9), // Armazéns                                                         (3.4,2.1)

    T17(16, "Arquivos", 4.0, 3.4, 1.2, 0.9, 1.0, 0.7, 0.9), // Arquivos                                                         (3.4,1.2)

    T90(90, "Ascensores, escadas mecânicas e tapetes rolantes", 4.0, 3.4, 2.1, 1.0, 1.0, 0.8, 0.9), //Ascensores, escadas mecânicas e tapetes rolantes                                                         (3.4,2.1)

    T8(7, "Bibliotecas", 2.8, 2.4, 1.5, 0.9, 0.8, 0.8, 0.9), //Bibliotecas                                                         (2.4,1.5)

    T13(12, "Blocos operatórios", 2.8, 2.4, 1.5, 1.0, 1.0, 1.0, 0.9), // Blocos operatórios                                                         (2.4,1.5)

    T26(25, "Corredores", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Corredores                                                         (3.8,2.3)

    T15(14, "Cozinhas", 4.0, 3.4, 2.1, 0.9, 1.0, 0.7, 0.9), // Cozinhas                                                         (3.4,2.1)

    T92(92, "Cozinhas industriais e hotelaria e armazéns de apoio", 4.0, 3.4, 2.1, 0.9, 1.0, 0.9, 1.0), // Cozinhas industriais e hotelaria e armazéns de apoio                                                         (3.4,2.1)

    T30(29, "Enfermarias", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Enfermarias                                                         (3.8,2.3)

    T27(26, "Escadas", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), //Escadas                                                         (3.8,2.3)

    T3(2, "Escritório (1 a 6 pessoas)", 2.8, 2.4, 1.5, 0.9, 0.9, 0.7, 0.9), // Escritório (1 a 6 pessoas)                                                         (2.4,1.5)

    /**
     * For T1 to T32 the code is one less than the number in the constant name, so T1 holds code 0,
     * while T90 to T102 carry their own number; codes are resolved through fromValue rather than
     * from the name.
     */
    T1(0, "Escritórios (> 6 pessoas)", 2.5, 2.1, 1.3, 0.9, 0.9, 0.8, 0.9), // Escritórios (> 6 pessoas)                                                         (2.1,1.3)

    T24(23, "Espaços fabris em geral", 4.0, 3.4, 2.1, 1.0, 1.0, 1.0, 0.9), // Espaços fabris em geral                                                         (3.4,2.1)

    T25(24, "Hall/entradas", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Hall/entradas                                                         (3.8,2.3)

    T29(28, "Instalações sanitárias", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Instalações sanitárias                                                         (3.8,2.3)

    T11(10, "Laboratórios", 2.8, 2.4, 1.5, 1.0, 1.0, 1.0, 0.9), // Laboratórios                                                         (2.4,1.5)

    T22(21, "Lojas de comércio e serviços", 4.0, 3.4, 2.1, 1.0, 1.0, 1.0, 0.9), // Lojas de comércio e serviços                                                         (3.4,2.1)

    T5(4, "Museus", 2.8, 2.4, 1.5, 1.0, 1.0, 1.0, 0.9), // Museus                                                         (2.4,1.5)

    T20(19, "Parques de estacionamento interiores", 4.0, 3.4, 2.1, 0.9, 1.0, 0.6, 1.0), // Parques de estacionamento interiores                                                         (3.4,2.1)

    T21(20, "Plataformas de transporte e similares", 4.0, 3.4, 2.1, 1.0, 1.0, 1.0, 0.9), //Plataformas de transporte e similares                                                         (3.4,2.1)

    T18(17, "Polidesportivos/ginásios e similares", 4.0, 3.4, 2.1, 0.9, 1.0, 0.7, 0.9), //Polidesportivos/ginásios e similares                                                         (3.4,2.1)

    T31(30, "Quartos individuais de clinicas/hosp.", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Quartos individuais de clinicas/hosp.                                                         (3.8,2.3)

    T23(22, "Retalhistas em geral - zona de público", 4.0, 3.4, 2.1, 1.0, 1.0, 1.0, 0.9), // Retalhistas em geral - zona de público                                                         (3.4,2.1)

    T6(5, "Salas de aula", 2.8, 2.4, 1.5, 0.9, 0.9, 0.8, 0.9), //Salas de aula                                                         (2.4,1.5)

    T91(91, "Salas de congresso/hall de exibições", 2.8, 2.4, 1.5, 1.0, 1.0, 0.8, 0.9), // Salas de congresso/hall de exibições                                                         (2.4,1.5)

    T2(1, "Salas de desenho", 2.5, 2.1, 1.3, 0.9, 0.9, 0.8, 0.9), // Salas de desenho                                                         (2.1,1.3)

    T28(27, "Salas de espera", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Salas de espera                                                         (3.8,2.3)

    T12(11, "Salas de exames/tratamento", 2.8, 2.4, 1.5, 1.0, 1.0, 1.0, 0.9), // Salas de exames/tratamento                                                         (2.4,1.5)

    T7(6, "Salas de leitura", 2.8, 2.4, 1.5, 0.9, 0.8, 0.8, 0.9), //Salas de leitura                                                         (2.4,1.5)

    T14(13, "Salas de pré e pós operatório", 4.0, 3.4, 2.1, 0.8, 0.8, 0.8, 0.9), // Salas de pré e pós operatório                                                         (3.4,2.1)

    T9(8, "Salas de trabalho de apoio", 2.8, 2.4, 1.5, 0.9, 0.8, 0.8, 0.9), //Salas de trabalho de apoio                                                         (2.4,1.5)

    T32(31, "Salas de refeição (excepto restaurantes)", 4.5, 3.8, 2.3, 0.8, 0.9, 0.8, 0.9), // Salas de refeição (excepto restaurantes)                                                         (3.8,2.3)

    T10(9, "Salas de reunião/conferência/auditórios", 2.8, 2.4, 1.5, 0.9, 0.8, 0.6, 0.9), //Salas de reunião/conferência/auditórios                                                         (2.4,1.5)

    T19(18, "Salas técnicas (dados, fotocópias, etc.), arrecadações", 4.0, 3.4, 2.1, 0.9, 1.0, 0.5, 1.0), //Salas técnicas (dados, fotocópias, etc.), arrecadações                                                         (3.4,2.1)

    T4(3, "Show-rooms e salas de exposição", 2.8, 2.4, 1.5, 1.0, 1.0, 1.0, 0.9), // Show-rooms e salas de exposição                                                         (2.4,1.5)

    /**
     * Code 100 still passes the mValue <= 100 test in toName, so this label gets a DPI suffix.
     */
    T100(100, "Outros", 4.5, 3.8, 2.1, 1.0, 1.0, 1.0, 1.0), // Outros                                                      (3.8, 2.1)

    /**
     * T101 and T102 store -1 for every DPI, which toDPI returns unchanged under any model; their
     * codes above 100 keep toName from appending a suffix.
     */
    T101(101, "Outros (especificar DPI)", -1, -1, -1, 1.0, 1.0, 1.0, 1.0), // Outros (especificar DPI)                                                      (n/a,n/a)
    
    T102(102, "Outros (utilizar DPI reais)", -1, -1, -1, 1.0, 1.0, 1.0, 1.0); //Outros (utilizar DPI reais)                                                     (n/a,n/a)

    private int mValue;
    private String mName;
    /**
     * One DPI per period; toName and toDPI choose among the three with the same rule.
     */
    private double mDpiBef2016 = 0.0;
    private double mDpiAfter2016 = 0.0;
    private double mDpiAfter2021 = 0.0;
    /**
     * Fo and Fd keep only a 2013 and a 2021 value, so models after eDEC_2013 but below eJUL_2021
     * read the 2013 ones.
     */
    private double mFo2013 = 0.0;
    private double mFd2013 = 0.0;
    private double mFo2021 = 0.0;
    private double mFd2021 = 0.0;

    SpaceUsageTypeEn(int value, String name, double dpiBef, double dpiAfter, double aDpi2021,
            double fo2013, double fd2013, double aFo2021, double aFd2021) {
        this.mValue = value;
        this.mName = name;
        this.mDpiBef2016 = dpiBef;
        this.mDpiAfter2016 = dpiAfter;
        this.mDpiAfter2021 = aDpi2021;
        this.mFo2013 = fo2013;
        this.mFd2013 = fd2013;
        this.mFo2021 = aFo2021;
        this.mFd2021 = aFd2021;
    }

    public String toName(CalculationModelEn aCalculationModel) {
        String addStr = "";
        // Only T101 and T102 fall outside this test. For T1 under eDEC_2013 the result is
        // "Escritórios (> 6 pessoas) (2.5 Dpi)", the double printed by string concatenation.
        if (mValue <= 100) {
            // eDEC_2013 is tested by identity first, so it takes the before-2016 column however
            // its code compares with eJUL_2021; a null model passes this test and then throws
            // NullPointerException on toValue().
            if (aCalculationModel == CalculationModelEn.eDEC_2013)
                addStr = " (" + mDpiBef2016 + " Dpi)";
            else if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue())
                addStr = " (" + mDpiAfter2021 + " Dpi)";
            else
                addStr = " (" + mDpiAfter2016 + " Dpi)";
        }
        return mName + addStr;
    }

    public int toValue() {
        return mValue;
    }

    /**
     * Same three-way choice as toName: for T10, 2.8 under eDEC_2013, 2.4 for models below
     * eJUL_2021, 1.5 from eJUL_2021 on.
     */
    public double toDPI(CalculationModelEn aCalculationModel) {
        if (aCalculationModel == CalculationModelEn.eDEC_2013)
            return mDpiBef2016;
        else if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue())
            return mDpiAfter2021;
        else
            return mDpiAfter2016;
    }

    /**
     * Two-way choice on the model code only, with no separate eDEC_2013 case; for T20, 0.9 below
     * eJUL_2021 and 0.6 from it on.
     */
    public double toFo(CalculationModelEn aCalculationModel) {
        if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue())
            return mFo2021;
        else
            return mFo2013;
    }

    /**
     * Same split as toFo; for T10, 0.8 below eJUL_2021 and 0.9 from it on.
     */
    public double toFd(CalculationModelEn aCalculationModel) {
        if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue())
            return mFd2021;
        else
            return mFd2013;
    }

    /**
     * Linear scan; codes are unique, so the first match is the only one. fromValue(15) gives T16,
     * while a code such as 32 or 99 matches nothing and yields null.
     */
    public static SpaceUsageTypeEn fromValue(int value) {

        for (SpaceUsageTypeEn spt : SpaceUsageTypeEn.values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

}
