/*
 * Gives scripts the project's opaque-envelope and glazing solutions as arrays of wrapper objects.
 * String arguments are converted to SurroundingPlaceTypeEn or SurroundingPlacePosEn with
 * fromString, and then ProjectSolutions is queried. Every returned model object is wrapped in a
 * new SolucaoEnvolventeOpacaJS or SolucaoJanelaJS, so each call builds fresh wrappers in the order
 * the underlying list gives.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.ProjectSolutions;

public class SolucoesProjectoJS {
    private ProjectSolutions projectSols = null;

    /**
     * Package-private, so scripts receive instances from code in this package and cannot build one
     * themselves.
     */
    SolucoesProjectoJS(ProjectSolutions projectSols) {
        this.projectSols = projectSols;
    }

    /**
     * Converts the type name with SurroundingPlaceTypeEn.fromString and wraps each matching
     * solution. If nothing matches, the result is an empty array.
     */
    public SolucaoEnvolventeOpacaJS[] solucaoEnvolventePorTipo(String aType) {
        SurroundingPlaceTypeEn type = SurroundingPlaceTypeEn.fromString(aType);
        List<SurroundingSolution> sols = projectSols.getSurroundingSolutionByType(type);
        List<SolucaoEnvolventeOpacaJS> new_f_lst = new ArrayList<>();
        for (SurroundingSolution vfrac : sols) {
            new_f_lst.add(new SolucaoEnvolventeOpacaJS(vfrac));
        }
        return new_f_lst.toArray(new SolucaoEnvolventeOpacaJS[new_f_lst.size()]);
    }

    /**
     * Narrows the search by both type and position, each parsed from its string before the
     * ProjectSolutions lookup.
     */
    public SolucaoEnvolventeOpacaJS[] solucaoEnvolventePorTipoEPosicao(String aType, String aPlace) {
        SurroundingPlaceTypeEn type = SurroundingPlaceTypeEn.fromString(aType);
        SurroundingPlacePosEn pos = SurroundingPlacePosEn.fromString(aPlace);
        List<SurroundingSolution> sols = projectSols.getSurroundingSolutionByTypePlace(type, pos);
        List<SolucaoEnvolventeOpacaJS> new_f_lst = new ArrayList<>();
        for (SurroundingSolution vfrac : sols) {
            new_f_lst.add(new SolucaoEnvolventeOpacaJS(vfrac));
        }
        return new_f_lst.toArray(new SolucaoEnvolventeOpacaJS[new_f_lst.size()]);
    }

    /**
     * Wraps every window solution of the project, so array index i corresponds to entry i of
     * getWindowSolutions.
     */
    public SolucaoJanelaJS[] getSolucoesEnvidracados() {
        List<WindowSolution> win_sol = projectSols.getWindowSolutions();
        List<SolucaoJanelaJS> new_win_sol = new ArrayList<>();
        for (WindowSolution sol : win_sol) {
            new_win_sol.add(new SolucaoJanelaJS(sol));
        }
        return new_win_sol.toArray(new SolucaoJanelaJS[new_win_sol.size()]);
    }

    /**
     * Returns all surrounding solutions, whatever their type or position, unlike the two filtered
     * lookups above.
     */
    public SolucaoEnvolventeOpacaJS[] getSolucoesEnvolventes() {
        List<SurroundingSolution> surr_sol_lst = projectSols.getSurroundingSolutions();
        List<SolucaoEnvolventeOpacaJS> new_surr_sol_lst = new ArrayList<>();
        for (SurroundingSolution sol : surr_sol_lst) {
            new_surr_sol_lst.add(new SolucaoEnvolventeOpacaJS(sol));
        }
        return new_surr_sol_lst.toArray(new SolucaoEnvolventeOpacaJS[new_surr_sol_lst.size()]);
    }
}
