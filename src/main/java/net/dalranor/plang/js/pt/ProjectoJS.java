package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.TerrainTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.StringUtils;

/**
 * SOLUÇÃO JAVASCRIPT DO PROJECTO
 */
public class ProjectoJS extends DescriptionObject {
    private Project mProject = null;

    /**
     * Retorna a preferência de utilização do browser interno
     *
     * @return
     */
    public boolean getInternalBrowser() {
        // The preference is global rather than per project and defaults to true when it has never
        // been set.
        return Globals.pref.getBooleanPreference("USE_INTERNAL_BROWSER", true);
    }

    public boolean getExportarIndice() {
        // Project variable that defaults to true, so the PDF index is exported unless a project
        // turns it off explicitly.
        return mProject.getBoolVar("CREATE_PDF_INDEX", true);
    }

    public ProjectoJS(Project aProject) {
        mProject = aProject;
        // Also stored as the base object of DescriptionObject, so the inherited members act on the
        // same project.
        mbaseObject = aProject;
    }

    /**
     * Obtem a description do projecto
     *
     * @return
     */
    @Override
    public String getDescription() {
        return mProject.getDescription();
    }

    /**
     * Retorna a descrição do tipo de certificado
     *
     * @return
     */
    public String getTipoCertificadoDescricao() {
        return mProject.getProcessType().toDescription();
    }

    /**
     * Retorna nome do tipo de certificado
     *
     * @return
     */
    public String getTipoCertificadoTxt() {
        return mProject.getProcessType().toName();
    }

    /**
     * Retorna o tipo de região associado ao projecto
     */
    public String getTipoRegiao() {
        return ProjectData.getTerrainRegion(mProject).toString();
    }

    public String getTipoRegiaoTxt() {
        return ProjectData.getTerrainRegion(mProject).toName();
    }

    /**
     * Retorna o tipo do certificado
     *
     * @return
     */
    public String getTipoCertificado() {
        return mProject.getProcessType().toString();
    }

    /**
     * Retorna o projecto base
     *
     * @return
     */
    public Project getProject() {
        return mProject;
    }

    /**
     * Retorna a zona de inverno
     *
     * @return
     */
    public String getZonaInverno() {
        return mProject.getWinterZone();
    }

    /**
     * Retorna a zona de verão
     *
     * @return
     */
    public String getZonaVerao() {
        return mProject.getSummerZone();
    }

    /**
     * Retorna uma fracção.
     *
     * @param aFid Identificação da fracção
     * @return
     */
    public FraccaoJS fraccao(int aFid) {
        // Returns null when no unit has this id, so scripts must check the result.
        Unit frac = mProject.getFraction(aFid);
        if (frac != null) {
            return new FraccaoJS(frac);
        }
        return null; // não existe
    }

    /**
     * Retorna a lista de soluções construtivas do prijecto
     *
     * @return
     */
    public SolucoesProjectoJS getSolucoesProjecto() {
        return new SolucoesProjectoJS(mProject.getSolutions());
    }

    /**
     * Retorna uma fracção indicando o seu nome
     *
     * @param aNome Nome da fracção
     * @return
     */
    public FraccaoJS fraccaoPorNome(String aNome) {
        Unit frac = mProject.getFractionByName(aNome);
        if (frac != null) {
            return new FraccaoJS(frac);
        }
        return null; // não existe
    }

    /**
     * Retorna uma fracção virtual de uma fracção
     *
     * @param aNome Nome da fracção virtual
     * @param aFid Identificação da fracção
     * @return Fracção ou nulo se não existir
     */
    public FraccaoJS fraccaoVirtualDaFraccao(String aNome, int aFid) {
        List<Unit> f_lst = mProject.getVirtualFractionsForFraction(aFid);
        // Takes the first virtual unit whose name matches exactly (case-sensitive); if there are
        // duplicate names, the later ones are never returned.
        for (Unit vfrac: f_lst) {
            if (vfrac.getName().equals(aNome)) {
                return new FraccaoJS(vfrac);
            }
        }
        return null;
    }

    /**
     * Retorna a fracção virtual associadas a uma fracção
     *
     * @param aFid Identificação da fracção
     * @return Lista de fracções virtuais
     */
    public FraccaoJS[] fraccoesVirtuaisDaFraccao(int aFid) {
        // Always returns an array, empty when the unit has no virtual units, so scripts can loop
        // over it without a null check.
        List<Unit> f_lst = mProject.getVirtualFractionsForFraction(aFid);
        List<FraccaoJS> new_f_lst = new ArrayList<FraccaoJS>();
        for (Unit vfrac: f_lst) {
            new_f_lst.add(new FraccaoJS(vfrac));
        }

        return new_f_lst.toArray(new FraccaoJS[new_f_lst.size()]);
    }

    /**
     * Retorna o preço do combustível no projecto
     *
     * @param aCombustivel Tipo de combustivel
     * @return Preço do combustivel
     */
    public double precoCombustivel(int aCombustivel) {
        return mProject.getFuelPrice(aCombustivel);
    }

    /**
     * Retorna a altitude do edifício
     *
     * @return
     */
    public int getAltitude() {
        return mProject.getConstAltitude();
    }

    /**
     * Informa se o ano de construção é conhecido
     *
     * @return
     */
    public boolean getAnoConstrucaoConhecido() {
        // Called with false to get the stored code, not a resolved year; codes 1 to 10 stand for
        // ranges of years and count as unknown, for example 5 gives false and 1990 gives true.
        int constYear = mProject.getConstYear(false);

        // Zero and negative values also count as known, so an unset year is reported as known.
        if (constYear <= 0 || constYear >= 11) {
            return true;
        }

        return false;
    }

    public int getAnoProcesso() {
        // For an existing building the execution year replaces the process year, so documents show
        // the year of the survey.
        int year = mProject.getProcessYear();

        // Edifício existente usa o ano de execução
        if(mProject.getProcessType() == ProcessTypeEn.EXISTENT)
            year = mProject.getExecutionYear();

        return year;
    }

    /**
     * Retorna o ano de construção do edifício
     *
     * @return
     */
    public int getAnoConstrucao() {
        return mProject.getConstYear(true);
    }

    /**
     * Retorna o ano de construção do edifício em formato de texto
     *
     * @return
     */
    public String getAnoConstrucaoTxt() {
        int constYear = mProject.getConstYear(false);

        // Stored codes 1 to 10 are ranges and are shown by their enum name; any other value is
        // shown as the resolved year with getConstYear(true).
        if (constYear > 0 && constYear < 11) {
            ConstructionYearEn cyear = ConstructionYearEn.fromValue(constYear);
            return cyear.toName();
        }

        return Integer.toString(mProject.getConstYear(true));
    }

    /**
     * Retorna o código postal maior do procedimento
     *
     * @return
     */
    public String getCodigoPostalMaior() {
        return mProject.getMajorPostalCode();
    }

    /**
     * Retorna o código postal menor do procedimento
     *
     * @return
     */
    public String getCodigoPostalMenor() {
        return mProject.getMinorPostalCode();
    }

    /**
     * Retorna o código do projecto
     *
     * @return
     */
    public String getCodigoProjecto() {
        return mProject.getProjectCode();
    }

    /**
     * Informa se a data e a hora do levantamento são iguais
     * @return
     */
    public boolean getDataHoraIgual() {
        return mProject.getSurveyDateAndHourEqual();
    }

    /**
     * Retorna o concelho do projecto
     * @return
     */
    public ConcelhoJS getConcelho() {
        if (mProject.getConcelho() != null)
            return new ConcelhoJS(mProject.getConcelho());
        return null;
    }

    /**
     * Retorna o concelho em texto
     * @return
     */
    public String getConcelhoTxt() {
        if (mProject.getConcelho() != null) {
            // Lower-cased before title-casing so an all-caps name comes out as normal capitalised
            // text.
            String name = mProject.getConcelho().getName().toLowerCase();
            return StringUtils.toTitleCase(name);
        }
        return "";
    }

    /**
     * Informa se o edifício está a localizado no continente
     *
     * @return
     */
    public boolean getNoContinente() {
        if (mProject.getRegion() == RegionsEn.PC)
            return true;

        return false;
    }

    /**
     * Retorna o nome do distrito em texto
     *
     * @return
     */
    public String getDistritoTxt() {
        // The autonomous regions have no district, so a fixed name is returned before looking at
        // the municipality.
        if (mProject.getRegion() == RegionsEn.A)
            return "Região Autónoma dos Açores";

        if (mProject.getRegion() == RegionsEn.M)
            return "Região Autónoma da Madeira";

        if (mProject.getConcelho() != null) {
            String distrito = mProject.getConcelho().mDistritoName.toLowerCase();


            // An empty district name gives "", the same as a missing municipality.
            if (!distrito.isEmpty())
                return StringUtils.toTitleCase(distrito);
        }


        return "";
    }

    /**
     * Retorna o nome da região NUTS em texto
     * @return
     */
    public String getNutsTxt() {
        if(mProject.getConcelho() != null) {
            // Assumes every municipality has a NUTS region; only the municipality itself is
            // checked for null.
            Nuts nuts = mProject.getConcelho().getNuts();
            return StringUtils.toTitleCase(nuts.getName());
        }
        return "";
    }

    /**
     * Obtem a data de emissão do projecto
     *
     * @return
     */
    public String getData() {
        return CoreJS.data(mProject.getDate());
    }

    /**
     * Obtem a designação do projecto
     *
     * @return
     */
    public String getDesignacaoProjecto() {
        return mProject.getProjectDesignation();
    }

    public double getDistanciaCosta() {
        return mProject.getConstDistanceShore();
    }

    /**
     * Retorna true se o procedimento se trata de um edifício existente
     *
     * @return
     */
    public boolean getEdificioExistente() {
        return mProject.isExistingBuilding();
    }

    /**
     * Indica se se pretende apenas gerar os documentos para o edifício
     * existente
     *
     * @return
     */
    public boolean getApenasEdificioExistente() {
        if (mProject.getProcessType() == ProcessTypeEn.EXISTENT)
             return true;

        return false;
    }

    /**
     * Retorna o tipo de exposição (objecto)
     *
     * @return
     */
    public ExposureEn getExposicao() {
        return mProject.getExposure();
    }

    /**
     * Retorna o tipo de exposição em texto
     *
     * @return
     */
    public String getExposicaoTxt() {
        return mProject.getExposure().toName();
    }

    /**
     * Retorna a freguesia associada ao projecto
     *
     * @return
     */
    public FreguesiaJS getFreguesia() {
        if (mProject.getFreguesia() != null)
            return new FreguesiaJS(mProject.getFreguesia());
        return null;
    }

    /**
     * Retorna a lista de fracções do projecto
     *
     * @return
     */
    public FraccaoJS[] getListaFraccoes() {
        // Called with false, like the other lists; the result is always an array, empty when the
        // project has no units.
        List<Unit> unit_lst = mProject.getUnitLst(false);
        List<FraccaoJS> new_frac_lst = new ArrayList<FraccaoJS>();
        for (Unit unit: unit_lst) {
            new_frac_lst.add(new FraccaoJS(unit));
        }

        return new_frac_lst.toArray(new FraccaoJS[new_frac_lst.size()]);
    }

    /**
     * Retorna o local da construção
     *
     * @return
     */
    public String getLocalConstrucao() {
        return mProject.getPlace();
    }

    /**
     * Retorna o nome da conservatória do registo predial
     *
     * @return
     */
    public String getNomeConservatoria() {
        return mProject.getConservatoriaName();
    }

    /**
     * Retorna o nome do ficheiro
     *
     * @return
     */
    public String getNomeFicheiro() {
        return mProject.getFileName();
    }

    /**
     * Retorna o nome da rua da construção
     *
     * @return
     */
    public String getNomeRuaConstrucao() {
        return mProject.getConstructionAddress();
    }

    /**
     * Retorna o nome da urbanização da construção
     *
     * @return
     */
    public String getNomeUrbanizacaoConstrucao() {
        return mProject.getBusinessVenture();
    }

    /**
     * Retorna o número da conservatória do registo predial
     *
     * @return
     */
    public int getNumeroConservatoria() {
        return mProject.getConservatoriaNumber();
    }

    /**
     * Retorna o número de inscrição na conservatória do registo predial
     *
     * @return
     */
    public String getNumeroInscricaoCons() {
        return mProject.getConservatoriaInsc();
    }

    /**
     * Retorna o número de matriz
     *
     * @return
     */
    public String getNumeroMatriz() {
        return mProject.getMatrizNumber();
    }

    public int getNumeroPisos() {
        return mProject.getNumberFloors();
    }

    /**
     * Retorna o número de pisos enterrados
     *
     * @return
     */
    public int getNumeroPisosEnterrados() {
        return mProject.getUndergroundFloors();
    }

    /**
     * Retorna um dicionário com os tipos de combustível existentes no projecto
     * (Chaves = Inteiros) e o seu preço
     *
     * @return
     */
    public Map<Integer, Double>  getPrecosCombustivel() {
        return mProject.getFuelPrices();
    }

    /**
     * Obtem o projectista
     *
     * @return
     */
    public PessoaJS getProjectista() {
        // Wrapped even when no designer is set; use getExisteProjectista to test whether one is
        // filled in.
        return new PessoaJS(mProject.getDesigner());
    }

    /**
     * Informa se existe projectista
     *
     * @return
     */
    public boolean getExisteProjectista() {
        People tech = mProject.getDesigner();
        if (tech != null) {
            // A person whose name is empty counts as missing, the same as a null person.
            return !tech.getName().isEmpty();
        }
        return false;
    }

    /**
     * Retorna a pessoa que assume o papel de proprietário
     *
     * @return
     */
    public PessoaJS getProprietario() {
        return new PessoaJS(mProject.getOwner());
    }

    public String getRegiao() {
        return mProject.getRegion().toName();
    }

    /**
     * Retorna quem assume a função de responsável da obra
     *
     * @return
     */
    public PessoaJS getResponsavelObra() {
        // Wrapped without a null check; getExisteResponsavelObra tells whether the role is filled
        // in.
        return new PessoaJS(mProject.getTechnician());
    }

    /**
     * Indica se o responsável da obra foi preenchido
     *
     * @return
     */
    public boolean getExisteResponsavelObra() {
        People tech = mProject.getTechnician();
        if (tech != null) {
            return !tech.getName().isEmpty();
        }
        return false;
    }

    /**
     * Retorna quem assume a função de responsável pela fiscalização
     *
     * @return
     */
    public PessoaJS getResponsavelFiscalizacao() {
        return new PessoaJS(mProject.getSupervisor());
    }

    /**
     * Indica se o responsável pela fiscalização foi preenchido
     *
     * @return
     */
    public boolean getExisteResponsavelFiscalizacao() {
        People supervisor = mProject.getSupervisor();
        if (supervisor != null) {
            return !supervisor.getName().isEmpty();
        }
        return false;
    }

    /**
     * Retorna a rugosidade do terreno
     *
     * @return
     */
    public TerrainTypeEn getRugosidadeTerreno() {
        return mProject.getTerrainRoughness();
    }

    /**
     * Retorna a rugosidade do terreno em formato de texto
     *
     * @return
     */
    public String getRugosidadeTerrenoTxt() {
        return mProject.getTerrainRoughness().toName();
    }

    /**
     * Retorna a lista de soluções usadas no projecto
     *
     * @return
     */
    public SolucoesProjectoJS getListaSolucoesProjecto() {
        return new SolucoesProjectoJS(mProject.getSolutions());
    }

    /**
     * Retorna as solucoes de sombreamento do projecto
     * @return
     */
    public SombreamentoJS[] getListaSolucoesSombreamento() {
        List<Shading> shading_lst = mProject.getShadingSolutions();
        List<SombreamentoJS> ret_shading = new ArrayList<SombreamentoJS>();

        for (Shading shading: shading_lst) {
            ret_shading.add(new SombreamentoJS(shading));
        }

        return ret_shading.toArray(new SombreamentoJS[ret_shading.size()]);
    }

    /**
     * Obtem o tipo de estrutura
     *
     * @return
     */
    public String getTipoEstrutura() {
        return mProject.getStructureType();
    }

    /**
     * Obtem o tipo de projecto
     *
     * @return
     */
    public String getTipoProjecto() {
        return mProject.getProjectType();
    }

    public boolean getUtilizaNotaTecnicaLNA() {
        return mProject.isUseNhpSimplification();
    }

    public boolean getUtilizaNotaTecnicaPTL() {
        return mProject.isUseLtbSimplification();
    }

    // variaveis objecto
    /**
     * Temperatura média do exterior no inverno
     *
     * @return
     */
    public double getTempMediaExteriorInverno() {
        return ProjectData.getTexti(mProject);
    }

    /**
     * Temperatura média do exterior no verão
     *
     * @return
     */
    public double getTempMediaExteriorVerao() {
        return ProjectData.getTextv(mProject);
    }

    /**
     * Duração da estação de aquecimento
     *
     * @return
     */
    public double getDuracaoEstAquecimento() {
        return ProjectData.getHeatingSeason(mProject);
    }

    public double getDuracaoEstArrefecimento() {
        // The cooling season is fixed at 4.0 and does not depend on the project, unlike the
        // heating season above.
        return 4.0;
    }

    /**
     * Retorna o valor de uma variável
     *
     * @param aKey Nome da variável
     * @return
     */
    public String vString(String aKey) {
        return mProject.getStringVar(aKey);
    }

    /**
     * Retorna o valor de float de uma variável
     *
     * @param aKey Nome da variável
     * @return
     */
    public double vFloat(String aKey) {
        return mProject.getFloatVar(aKey);
    }

    /**
     * Retorna o booleano de uma variável
     *
     * @param aKey Nome da variável
     * @return
     */
    public boolean vBoolean(String aKey) {
        return mProject.getBoolVar(aKey);
    }

    /**
     * Retorna o booleano de uma variável
     *
     * @param aKey Nome da variável
     * @param aDefValue Valor padrão
     * @return
     */
    public boolean vBoolean(String aKey, boolean aDefValue) {
        return mProject.getBoolVar(aKey, aDefValue);
    }

    /**
     * Retorna o contexto do edifício habitacional. Usado no REH
     */
    public String getContexto() {
        return mProject.getRehContextType().toString();
    }

    /**
     * Retorna o contexto do edifício habitacional. Usado no REH
     */
    public String getContextoTxt() {
        return mProject.getRehContextType().toName();
    }

    /**
     * Retorna os graus dia do projecto
     * @return
     */
    public double getGrausDia() {
        return ProjectData.getGrDia(mProject);
    }

    /**
     * Retorna a temperatura média de verão do projecto
     * @return
     */
    public double getTemperaturaMediaVerao() {
        // Same value as getTempMediaExteriorVerao; both names are kept so existing scripts keep
        // working.
        return ProjectData.getTextv(mProject);
    }

    /**
     * Obtem a temperatura média de inverno do projecto
     * @return
     */
    public double getTemperaturaMediaInverno() {
        return ProjectData.getTexti(mProject);
    }

    /**
     * Obtem o tipo de construção em formato de texto
     */
    public String getTipoImovelTxt() {
        return mProject.getBuildingFractionsType().toName();
    }

    /**
     * Obtem o tipo de construção
     */
    public String getTipoImovel() {
        return mProject.getBuildingFractionsType().toString();
    }

    /**
     * Utilização actual do edifício
     */
    public String getTipoUtilizacao() {
        return mProject.getBuildingUsageType().toString();
    }

    /**
     * Utilização actual do edifício
     */
    public String getTipoUtilizacaoTxt() {
        return mProject.getBuildingUsageType().toName();
    }

    /* --------------------------------------------------- */
    /* CERTIFICAÇÃO INDIVIDUAL                             */

    /**
     * Retorna o tipo de ficha 2
     *
     * @return
     */
    public String getTipoFicha2() {
        return mProject.getPage2Type().toString();
    }

    /**
     * Informa se o edifício possui elevador
     *
     * @return
     */
    public boolean getPossuiElevador() {
        // A project variable defaulting to false, so a lift is reported only when it has been set
        // explicitly.
        return mProject.getBoolVar("ADENE_BUILDING_LIFT", false);
    }

    /**
     * Informa se deve ser exportado o cálculo do potencial das medidas de melhoria
     *
     * @return
     */
    public boolean getExportarCalculoPotencialMedidasMelhoria() {
        return mProject.exportImprovementMeasuresPotentialCalculation();
    }
}
