/*
 * Wraps one WindowSolution for scripts and reports its frame count as Portuguese words, as
 * FrameNumberEn codes or as a flag. It also reports whether every glazing is simple, and gives
 * per-opening wrappers. The only state is the wrapped solution, and every method reads its element
 * list afresh, so later changes to the model show up in the next call. Indexing differs by method:
 * vao and caixaArVao take a zero-based index, while caixilho takes a one-based one.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.project.DescriptionObject;

public class SolucaoJanelaJS extends DescriptionObject {
    private WindowSolution winsol = null;

    public SolucaoJanelaJS(WindowSolution winsol) {
        this.winsol = winsol;
        // The same solution is also stored in the inherited mbaseObject field, so the superclass
        // holds the same model object as this wrapper.
        this.mbaseObject = winsol;
    }

    public String getDescription() {
        return winsol.getDescription();
    }

    /**
     * Maps the element count to a word: 0 or 1 gives "simples", 2 gives "dupla", 3 gives "tripla",
     * and 4 or more gives "múltipla". An empty list therefore reads as a single frame.
     */
    public String getTipoCaixilhoTxt() {
        int ncaixilho = winsol.getWindowElements().size();

        if (ncaixilho <= 1)
            return "simples";

        if (ncaixilho == 2)
            return "dupla";

        if (ncaixilho == 3)
            return "tripla";

        return "múltipla";
    }

    /**
     * Uses the same thresholds as getTipoCaixilhoTxt, but returns counting words, so 5 elements
     * give "múltiplos".
     */
    public String getNumeroCaixilhosTxt() {
        int ncaixilho = winsol.getWindowElements().size();

        if (ncaixilho <= 1)
            return "um";

        if (ncaixilho == 2)
            return "dois";

        if (ncaixilho == 3)
            return "três";

        return "múltiplos";
    }

    public boolean getCaixilhoSimples() {
        int ncaixilho = winsol.getWindowElements().size();

        return ncaixilho <= 1;
    }

    /**
     * Starts from true and turns false at the first glass whose type is not SIMPLE. Elements
     * without a solution or without glass are skipped, so an empty list also gives true.
     */
    public boolean getVidroSimples() {
        boolean simple = true;

        for (WindowSolution.WindowSolutionElement win : winsol.getWindowElements()) {
            if (win.solution == null)
                continue;

            Glass glass = win.solution.getGlass();
            if (glass != null && glass.getGlassType() != GlassTypeEn.SIMPLE) {
                simple = false;
                break;
            }
        }
        return simple;
    }

    public int getNumeroElementos() {
        return winsol.getWindowElements().size();
    }

    /**
     * Zero-based: vao(0) wraps the first element. An index at or past the element count, or a slot
     * with no solution, gives null.
     */
    public SolucaoJanelaBaseJS vao(int nvao) {
        if (nvao < winsol.getWindowElements().size()) {
            WindowSolutionItem solution = winsol.getWindowSolution(nvao);
            if (solution != null)
                return new SolucaoJanelaBaseJS(solution);
        }
        return null;
    }

    /**
     * Scales the element's distanceToPrevWindow by 100, so 0.05 gives 5.0. An index past the end
     * gives 0.0.
     */
    public double caixaArVao(int nvao) {
        if (nvao < winsol.getWindowElements().size()) {
            List<WindowSolution.WindowSolutionElement> windowElements = winsol.getWindowElements();
            WindowSolution.WindowSolutionElement element = windowElements.get(nvao);
            return element.distanceToPrevWindow * 100;
        }
        return 0.0;
    }

    public SolucaoJanelaBaseJS[] getListaVaos() {
        List<SolucaoJanelaBaseJS> new_wind_lst = new ArrayList<>();
        for (WindowSolution.WindowSolutionElement win : winsol.getWindowElements()) {
            // Elements with a null solution give a null entry, as vao() does, so the array length
            // always equals getNumeroElementos().
            new_wind_lst.add(win.solution != null ? new SolucaoJanelaBaseJS(win.solution) : null);
        }
        return new_wind_lst.toArray(new SolucaoJanelaBaseJS[new_wind_lst.size()]);
    }

    public String getCodigo() {
        return winsol.getId();
    }

    /**
     * Uses the same thresholds as getTipoCaixilhoTxt, but returns the FrameNumberEn constant's
     * string form instead of Portuguese text.
     */
    public String getTipoCaixilho() {
        int ncaixilho = winsol.getWindowElements().size();

        if (ncaixilho <= 1)
            return FrameNumberEn.SIMPLE.toString();

        if (ncaixilho == 2)
            return FrameNumberEn.DOUBLE.toString();

        if (ncaixilho == 3)
            return FrameNumberEn.TRIPLE.toString();

        return FrameNumberEn.MULTIPLE.toString();
    }

    /**
     * One-based, unlike vao: caixilho(1) reads element 0. Gives null when the index is past the
     * end, the element has no solution, or its solution has no frame.
     */
    public CaixilhoJS caixilho(int nvao) {
        int vao = nvao - 1;
        if (winsol.getWindowElements().size() > vao) {

            WindowSolution.WindowSolutionElement element = winsol.getWindowElements().get(vao);
            if (element.solution != null && element.solution.getFrame() != null) {
                return new CaixilhoJS(element.solution.getFrame());
            }
        }
        return null;
    }
}
