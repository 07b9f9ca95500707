/*
 * Exposes the inputs and results of an EN 15242 ventilation calculation to scripts, mostly by
 * delegating each getter to VentilationEN15242. The window areas per airtightness class are read
 * by calling getTotalWindowData again in each getter. Ducts and ventilators are returned as
 * freshly built wrapper arrays. The verification rate and the bathroom window count depend on
 * whether the unit's project is an existing building, and the minimum threshold depends on the
 * unit's calculation model.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.ventilation.VentilationEN15242;

public class VentEN15242JS extends DescriptionObject {

    private VentilationEN15242 ven15242 = null;

    /**
     * Package-private; VentilationJS.getEn15242 builds one each time it is called.
     */
    VentEN15242JS(VentilationEN15242 ven15242) {
        this.ven15242 = ven15242;
    }

    public boolean getVelocidadePeloREH() {
        return ven15242.isDefaultWindVel();
    }

    public double getVelocidadeVento() {
        return ven15242.getBaseWindVelocity();
    }

    public int getNumeroFachadasExpostas() {
        return ven15242.getNExposedFacades();
    }

    public boolean getExistemObstaculos() {
        return ven15242.existsOtherBuildings();
    }

    public double getTemperaturaExterior() {
        return ven15242.getText();
    }

    public double getDob() {
        return ven15242.getDob();
    }

    public double getHobs() {
        return ven15242.getHobst();
    }

    public double  getAlturaEdificio() {
        return ven15242.getBuildingHeight();
    }
    public double  getAlturaFraccao() {
        return ven15242.getUnitHeight();
    }

    /**
     * Returns the shielding constant's string form, while getProteccaoEdificioTxt returns its
     * readable name.
     */
    public String getProteccaoEdificio() {
        return ven15242.getBuildShielding().toString();
    }

    public String getProteccaoEdificioTxt() {
        return ven15242.getBuildShielding().toName();
    }

    public String getZonaFachada() {
        return ven15242.getFacadePart().toString();
    }

    public String getZonaFachadaTxt() {
        return ven15242.getFacadePart().toName();
    }

    public boolean getFoiMedidoN50() {
        return ven15242.wasMeasuredN50();
    }

    public double getValorN50() {
        return ven15242.getN50();
    }

    /**
     * Each area getter rebuilds the WindowAreasConfig through getTotalWindowData and reads one
     * field of it, so reading all seven areas makes seven calls.
     */
    public double getSemClasseArea() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mNoClassArea;
    }

    public double getClasse1Area() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mClass1Area;
    }

    public double getClasse2Area() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mClass2Area;
    }

    public double getClasse3Area() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mClass3Area;
    }

    public double getClasse4Area() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mClass4Area;
    }

    public double getBaixaPermeabilidadeEstore() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mLowBBoxArea;
    }

    public double getAltaPermeabilidadeEstore() {
        VentilationEN15242.WindowAreasConfig config = ven15242.getTotalWindowData();
        return config.mHighBBoxArea;
    }

    public double getAreaAberturasFixas() {
        return ven15242.getFixedOpeningsArea();
    }

    public double getCaudalAberturas2Pa() {
        return ven15242.getA2Flow();
    }

    public double getCaudalAberturas10Pa() {
        return ven15242.getA10Flow();
    }

    public double getCaudalAberturas20Pa() {
        return ven15242.getA20Flow();
    }

    public CondutaPassivaJS[] getCondutasVentilacao() {
        List<VentilationEN15242.PassiveDuct> ductLst = ven15242.getDuctLst();

        List<CondutaPassivaJS> new_cond = new ArrayList<>();

        for(VentilationEN15242.PassiveDuct pduct : ductLst) {
            new_cond.add(new CondutaPassivaJS(pduct));
        }

        return new_cond.toArray(new CondutaPassivaJS[new_cond.size()]);
    }

    /**
     * When mHasMechanicalVentilation is false the result is an empty array, even if the ventilator
     * list still holds entries.
     */
    public VentiladorJS[] getVentiladores() {
        List<VentilationEN15242.Ventilator> ventLst = ven15242.getVentilatorLst();

        List<VentiladorJS> new_vent = new ArrayList<>();
        if (ven15242.mHasMechanicalVentilation) {
            for (VentilationEN15242.Ventilator vent : ventLst) {
                new_vent.add(new VentiladorJS(vent));
            }
        }

        return new_vent.toArray(new VentiladorJS[new_vent.size()]);
    }

    /**
     * An existing building (ProcessTypeEn.EXISTENT) uses getRph(false). A new building, or a unit
     * whose project is null, uses getRph(true).
     */
    public double getRphVerificacao() {
        Project project = ven15242.mUnit.getProject();
        if (project != null && project.getProcessType() == ProcessTypeEn.EXISTENT)
            return ven15242.getRph(false);
        return ven15242.getRph(true);
    }

    /**
     * The threshold is 0.5 when the unit's calculation model has a toValue() at or above that of
     * eJUL_2021, and 0.4 for earlier models.
     */
    public double getMinimoVerificacao() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(ven15242.mUnit);

        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue())
            return 0.5;
        return 0.4;
    }

    public double getCaudalTotal() {
        return ven15242.getFlow();
    }

    public double getCaudalInsuflacaoMecanica() {
        return ven15242.getInsufflationFlow();
    }

    public double getCaudalInfiltracaoMecanica() {
        return ven15242.getMechanicalInfiltrationFlow();
    }

    public double getCaudalInfiltracaoMecanicaDesligada() {
        return ven15242.getMechanicalOffFlow();
    }

    public double getCaudalVentilacaoNatural() {
        return ven15242.getMechanicalOffFlow();
    }

    public double getConsumoEnergiaVentiladores() {
        return ven15242.getVentilatorsEnergyUse();
    }

    /**
     * The recorded count of bathroom windows is reported only for existing buildings; any other
     * case, including a null project, gives 0.
     */
    public int getNumeroJanelasInstalacoesSanitarias() {
        Project project = ven15242.mUnit.getProject();
        if (project != null && project.getProcessType() == ProcessTypeEn.EXISTENT)
            return ven15242.mNumberBathroomWindows;

        return 0;
    }

    public double getAreaJanelasISComVentiladores() {
        return ven15242.getBathroomWindowAreaUsedWithVentilators();
    }

    public double getAreaJanelasISSemVentiladores() {
        return ven15242.getBathroomWindowAreaUsedWithoutVentilators();
    }

    /**
     * Reads the field directly rather than going through a getter.
     */
    public double getNumeroHorasFuncionamentoVentiladores() {
        return ven15242.mDailyHoursMechanicalVentilation;
    }
}
