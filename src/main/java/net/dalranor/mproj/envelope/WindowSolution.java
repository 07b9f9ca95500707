/*
 * Models a window built from one or more stacked window solutions, each paired with its spacing
 * from the previous one, and derives the combined U values and solar factor for the whole stack.
 * When calculatedComplexSolution is set, a stack of two or more elements is combined by summing
 * thermal resistances: one 0.17 surface term, each element's 1/U minus 0.17, plus 0.18 per gap
 * between elements, then inverting. A single element is delegated to directly. Otherwise, or when
 * the list is empty, the stored values held in the fields are returned. Each of the three U arrays
 * has four entries indexed by occlusion type as mapped in getUValue. toJSon writes the same state
 * out.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.envelope.den.GlassJunctionEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.utils.JSonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds the ordered element list that the index-based methods address, with position 0 being the
 * first window in the stack.
 */
public class WindowSolution extends DescriptionObject implements Cloneable{

    
    /**
     * Pairs one window solution with its distance to the element before it; -1 marks that no
     * distance was set, which createNewSingleWindow replaces with 0.05 when copying.
     */
    public class WindowSolutionElement {
        public WindowSolutionItem solution = null;
        public double distanceToPrevWindow = -1;
    }
    
    /**
     * Stored U values for fixed openings, returned when the stack is not combined. Entries are
     * indexed 0 for any other occlusion, 1 opaque curtain, 2 high permeability and 3 low
     * permeability.
     */
    private double uwFixedOpn[] = { 5, 5, 5, 5};
    private double uwSwivelOpn[] = { 5, 5, 5, 5};
    private double uwRunOpn[] = { 5, 5, 5, 5};

    /**
     * -1 means no single U value is stored. Any other value makes getUValue return it before any
     * combination, and it decides isOnlyOneU when not in combined mode.
     */
    private double uwAll = -1;
    /**
     * -1 means unset; any other value overrides the product computed in getGlassG.
     */
    private double GValue = -1;

    /**
     * Chooses between combining the elements' values (true) and returning the stored fields
     * (false) in every U getter.
     */
    private boolean calculatedComplexSolution = true;

    private List<WindowSolutionElement> windowElements = new ArrayList<WindowSolutionElement>();
    /**
     * Only read and written through its accessors and written to JSON.
     */
    private boolean calculationByIso10077 = false;

    public boolean defaultCalculationByIso10077 = true;

    //Marks that the user put an arbitrary u value instead of a calculated value
    public boolean mUserDefinedUw = false;

    /**
     * Description template stored through setDescription in the constructor. It branches on
     * _obj.caixilhoSimples to print the first span only, and otherwise loops over _obj.listaVaos,
     * printing the air gap before every span after the first, rounded to 0 decimals.
     */
    private String desc = "(%\n" +
            "if (_obj.caixilhoSimples) {\n" +
            "    echo(_c.txt(_obj.vao(0)))\n" +
            "}  else {\n" +
            "    echo(\"janela \"+ _obj.tipoCaixilhoTxt + \" constituida por: \");\n" +
            "    for (id in _obj.listaVaos) {\n" +
            "        if (id > 0) {\n" +
            "            echo (\"; caixa de ar entre vãos com \" + _rndd(_obj.caixaArVao(id),0) + \"cm; \");\n" +
            "        }\n" +
            "        vao = _obj.listaVaos[id];\n" +
            "        echo(_c.txt(vao));\n" +
            "    }\n" +
            "}%)";

    public WindowSolution() {
        setDescription(desc);
    }

    /**
     * Returns a deep enough copy that editing the copy's elements or U arrays leaves this object
     * untouched. super.clone alone would share the list and arrays.
     */
    @Override
    public WindowSolution clone() throws CloneNotSupportedException
    {
        WindowSolution obj = (WindowSolution) super.clone();
        obj.windowElements = new ArrayList<WindowSolutionElement>();

        // Every element must hold a non-null solution here, since clone is called on it directly.
        for(WindowSolutionElement winsol : windowElements)
        {
            WindowSolutionElement nelm = new WindowSolutionElement();
            nelm.solution = winsol.solution.clone();
            nelm.distanceToPrevWindow = winsol.distanceToPrevWindow;
            obj.windowElements.add(nelm);
        }

        obj.uwFixedOpn = uwFixedOpn.clone();
        obj.uwSwivelOpn = uwSwivelOpn.clone();
        obj.uwRunOpn = uwRunOpn.clone();

        return obj;
    }


    /**
     * Returns the raw stored template text rather than anything rendered from it.
     */
    @Override
    public String getDescription() {
        return m_description;
    }

    public boolean isCalculatedComplexSolution() {
        return calculatedComplexSolution;
    }

    public void setCalculatedComplexSolution(boolean aCalculatedComplexSolution) {
        calculatedComplexSolution = aCalculatedComplexSolution;
    }

    public List<WindowSolutionElement> getWindowElements() {
        return windowElements;
    }

    /**
     * Any count above one, including three or more, reports DOUBLE; an empty list reports SIMPLE.
     */
    public FrameNumberEn getTypeOfFrame()
    {
        if( windowElements.size() > 1)
            return FrameNumberEn.DOUBLE;

        return FrameNumberEn.SIMPLE;
    }

    /**
     * An index past the end is clamped to the last element, so with 2 elements an index of 5 reads
     * element 1. An empty list clamps to -1 and yields null, as does an element without a solution
     * or frame.
     */
    public FrameMaterial getFrameMaterial( int aWinNumber )
    {
        FrameMaterial fmat = null;
        if( aWinNumber >= windowElements.size() )
        {
            aWinNumber = windowElements.size() - 1;
        }

        if( aWinNumber != -1 )
        {
            WindowSolutionElement wsol = windowElements.get(aWinNumber);
            if( wsol.solution != null && wsol.solution.getFrame() != null )
            {
                fmat = wsol.solution.getFrame().getFrameMaterial();
            }
        }

        return fmat;
    }

    /**
     * Same clamping as getFrameMaterial: an empty list, or an element with no solution, yields
     * null.
     */
    public Glass getGlass(int aWinNumber )
    {
        Glass glass = null;
        if( aWinNumber >= windowElements.size() )
        {
            aWinNumber = windowElements.size() - 1;
        }

        if( aWinNumber != -1 )
        {
            WindowSolutionElement wsol = windowElements.get(aWinNumber);
            if( wsol.solution != null )
            {
                glass = wsol.solution.getGlass();
            }
        }

        return glass;
    }

    /**
     * In combined mode this is true only if every non-null solution reports a single U, and it is
     * true for an empty list. Otherwise it is true when uwAll has been set to anything but -1.
     */
    public boolean isOnlyOneU() {

        if( calculatedComplexSolution )
        {
            boolean onlyOneAll = true;
            for(WindowSolutionElement element : windowElements)
            {
                if( element.solution != null )
                {
                    if( !element.solution.isOnlyOneU())
                    {
                        onlyOneAll = false;
                        break;
                    }
                }
            }
            return onlyOneAll;
        }

        return uwAll != -1;
    }

    public double getHardcodedUwAll()
    {
        return uwAll;
    }

    /**
     * Combines the elements in series. For example, U values 2.5 and 3.0 give r = 0.17 + (0.4 -
     * 0.17) + (0.3333 - 0.17) + 0.18 = 0.7433, so the result is about 1.345. Elements with no
     * solution, or with a U of zero or below, add nothing but still count toward the gap term.
     */
    public double getUwdnAll() {
        if( calculatedComplexSolution )
        {
            if( windowElements.size() > 1 )
            {
                // The 0.17 surface resistance is counted once for the whole stack, because it is
                // subtracted from each element's own 1/U.
                double r = 0.17;
                for(WindowSolutionElement sol : windowElements)
                {
                    if( sol.solution != null )
                    {
                        double usol = sol.solution.getUwAll();
                        if(usol > 0)
                        {
                            double tr = (1 / usol) - 0.17;
                            r += tr;
                        }
                    }
                }
                //Adds windows spaces resistencies
                r += 0.18 * (windowElements.size() - 1);
                //Inverts and returns
                return (1/r);
            }
            else if( windowElements.size() == 1 )
            {
                // A single element's value is returned unchanged. A null solution, an empty list
                // or non-combined mode all fall through to the stored uwAll.
                WindowSolutionItem winsol = windowElements.get(0).solution;
                if( winsol != null )
                {
                    return winsol.getUwAll();
                }
            }
        }

        return uwAll;
    }

    public void setUwAll(double uwAll) {
        this.uwAll = uwAll;
    }

    public double[] getHarcodedUwFixedOpn()
    {
        return uwFixedOpn;
    }

    /**
     * Applies the series combination of getUwdnAll separately to each of the four occlusion
     * entries and returns a new array. A single element's array is returned as is, and the stored
     * array covers an empty list, a single null solution or non-combined mode.
     */
    public double[] getUwFixedOpn() {
        if( calculatedComplexSolution )
        {

            if( windowElements.size() > 1 )
            {
                double r1 = 0.17;
                double r2 = 0.17;
                double r3 = 0.17;
                double r4 = 0.17;
                for(WindowSolutionElement sol : windowElements)
                {
                    if( sol.solution != null )
                    {
                        // Each element's array must have at least four entries, since indices 0 to
                        // 3 are read.
                        double usol[] = sol.solution.getUwFixedOpn();
                        // An element that reports a single U contributes its getUwAll value to all
                        // four entries instead of its fixed-opening array.
                        if(sol.solution.isOnlyOneU())
                        {
                            //Equal to all
                            double vu = sol.solution.getUwAll();
                            usol = new double[] { vu, vu, vu, vu};
                        }

                        // Each entry is skipped on its own when not positive, so one element can
                        // add resistance to some entries and not to others.
                        if(usol[0] > 0)
                        {
                            double tr = (1 / usol[0]) - 0.17;
                            r1 += tr;
                        }
                        if(usol[1] > 0)
                        {
                            double tr = (1 / usol[1]) - 0.17;
                            r2 += tr;
                        }
                        if(usol[2] > 0)
                        {
                            double tr = (1 / usol[2]) - 0.17;
                            r3 += tr;
                        }
                        if(usol[3] > 0)
                        {
                            double tr = (1 / usol[3]) - 0.17;
                            r4 += tr;
                        }
                    }
                }

                //Adds windows spaces resistencies
                double airR = 0.18 * (windowElements.size() - 1);
                r1 += airR;
                r2 += airR;
                r3 += airR;
                r4 += airR;

                // With every entry equal the four results match, e.g. all four inputs 2.5 and 3.0
                // give about 1.345 each.
                return new double[]{1 / r1, 1 / r2, 1 / r3, 1 / r4};
            }
            else if( windowElements.size() == 1 )
            {
                WindowSolutionItem sol = windowElements.get(0).solution;
                if( sol != null )
                {
                    return sol.getUwFixedOpn();
                }
            }

        }

        return uwFixedOpn;
    }

    /**
     * Keeps the passed array itself, so later changes made by the caller to that array show up
     * here.
     */
    public void setUwFixedOpn(double[] uwFixedOpn) {
        this.uwFixedOpn = uwFixedOpn;
    }

    public double[] getHarcodedUwSwivelOpn()
    {
        return uwSwivelOpn;
    }

    /**
     * Same per-entry series combination as getUwFixedOpn, fed from each element's swivel-opening
     * array.
     */
    public double[] getUwSwivelOpn() {
        if( calculatedComplexSolution )
        {
            if( windowElements.size() > 1 )
            {
                double r1 = 0.17;
                double r2 = 0.17;
                double r3 = 0.17;
                double r4 = 0.17;
                for(WindowSolutionElement sol : windowElements)
                {
                    if( sol.solution != null )
                    {
                        double usol[] = sol.solution.getUwSwivelOpn();
                        // A single-U element overrides its swivel array with getUwAll in all four
                        // entries.
                        if(sol.solution.isOnlyOneU())
                        {
                            //Equal to all
                            double vu = sol.solution.getUwAll();
                            usol = new double[] { vu, vu, vu, vu};
                        }

                        if(usol[0] > 0)
                        {
                            double tr = (1 / usol[0]) - 0.17;
                            r1 += tr;
                        }
                        if(usol[1] > 0)
                        {
                            double tr = (1 / usol[1]) - 0.17;
                            r2 += tr;
                        }
                        if(usol[2] > 0)
                        {
                            double tr = (1 / usol[2]) - 0.17;
                            r3 += tr;
                        }
                        if(usol[3] > 0)
                        {
                            double tr = (1 / usol[3]) - 0.17;
                            r4 += tr;
                        }
                    }
                }

                //Adds windows spaces resistencies
                double airR = 0.18 * (windowElements.size() - 1);
                r1 += airR;
                r2 += airR;
                r3 += airR;
                r4 += airR;

                // A new array is built on each call; the stored uwSwivelOpn is not updated.
                return new double[]{1 / r1, 1 / r2, 1 / r3, 1 / r4};
            }
            else if( windowElements.size() == 1 )
            {
                WindowSolutionItem sol = windowElements.get(0).solution;
                if( sol != null )
                {
                    return sol.getUwSwivelOpn();
                }
            }
        }

        return uwSwivelOpn;
    }

    /**
     * Stores the caller's array reference without copying.
     */
    public void setUwSwivelOpn(double[] uwSwivelOpn) {
        this.uwSwivelOpn = uwSwivelOpn;
    }
    
    public double[] getHarcodedUwRunOpn()
    {
        return uwRunOpn;
    }

    /**
     * Same per-entry series combination as getUwFixedOpn, fed from each element's sliding-opening
     * array.
     */
    public double[] getUwRunOpn() {

        if( calculatedComplexSolution )
        {
            if( windowElements.size() > 1 )
            {
                double r1 = 0.17;
                double r2 = 0.17;
                double r3 = 0.17;
                double r4 = 0.17;
                for(WindowSolutionElement sol : windowElements)
                {
                    if( sol.solution != null )
                    {
                        double usol[] = sol.solution.getUwRunOpn();
                        // A single-U element overrides its array with getUwAll in all four
                        // entries.
                        if(sol.solution.isOnlyOneU())
                        {
                            //Equal to all
                            double vu = sol.solution.getUwAll();
                            usol = new double[] { vu, vu, vu, vu};
                        }

                        if(usol[0] > 0)
                        {
                            double tr = (1 / usol[0]) - 0.17;
                            r1 += tr;
                        }
                        if(usol[1] > 0)
                        {
                            double tr = (1 / usol[1]) - 0.17;
                            r2 += tr;
                        }
                        if(usol[2] > 0)
                        {
                            double tr = (1 / usol[2]) - 0.17;
                            r3 += tr;
                        }
                        if(usol[3] > 0)
                        {
                            double tr = (1 / usol[3]) - 0.17;
                            r4 += tr;
                        }
                    }
                }

                //Adds windows spaces resistencies
                double airR = 0.18 * (windowElements.size() - 1);
                r1 += airR;
                r2 += airR;
                r3 += airR;
                r4 += airR;

                // A new array is built on each call; the stored uwRunOpn is not updated.
                return new double[]{1 / r1, 1 / r2, 1 / r3, 1 / r4};
            }
            else if( windowElements.size() == 1 )
            {
                WindowSolutionItem sol = windowElements.get(0).solution;
                if( sol != null )
                {
                    return sol.getUwRunOpn();
                }
            }
        }

        return uwRunOpn;
    }

    /**
     * Stores the caller's array reference without copying.
     */
    public void setUwRunOpn(double[] uwRunOpn) {
        this.uwRunOpn = uwRunOpn;
    }

    public boolean isCalculationByIso10077() {
        return calculationByIso10077;
    }

    public void setCalculationByIso10077(boolean calculationByIso10077) {
        this.calculationByIso10077 = calculationByIso10077;
    }

    /**
     * Returns null for any index outside the list rather than throwing.
     */
    public WindowSolutionItem getWindowSolution(int number )
    {
        if( windowElements.size() > number && number >= 0 )
        {
            return windowElements.get(number).solution;
        }
        return null;
    }

    /**
     * Swaps only the solutions, so each position keeps its distanceToPrevWindow. The number must
     * be below the list size, or get throws.
     */
    public void moveSolutionUp(int number )
    {
        if( number > 0 && windowElements.size() > 1 )
        {
            WindowSolutionElement curr_element = windowElements.get(number);
            WindowSolutionElement minus_element = windowElements.get(number - 1);
            WindowSolutionItem temp = curr_element.solution;
            curr_element.solution = minus_element.solution;
            minus_element.solution =temp;
        }
    }

    /**
     * Bounds are fully checked here, so moving the last element down does nothing.
     */
    public void moveSolutionDown(int number)
    {
        if( number >= 0 && windowElements.size() > 1 && number < (windowElements.size()-1) )
        {
            WindowSolutionElement curr_element = windowElements.get(number);
            WindowSolutionElement plus_element = windowElements.get(number + 1);
            WindowSolutionItem temp = curr_element.solution;
            curr_element.solution = plus_element.solution;
            plus_element.solution =temp;
        }
    }

    /**
     * Falls back to METAL when the index is out of range or the element has no solution.
     */
    public GlassJunctionEn getGlassJunction( int number )
    {
        if( windowElements.size() > number && number >= 0 )
        {
            WindowSolutionItem solution = windowElements.get(number).solution;
            if( solution != null )
            {
                return solution.getGlassJunction();
            }
        }

        return GlassJunctionEn.METAL;
    }

    /**
     * Out-of-range indices and empty elements are ignored without error.
     */
    public void setGlassJunction(int number, GlassJunctionEn gtype )
    {
        if( windowElements.size() > number && number >= 0 )
        {
            WindowSolutionItem solution = windowElements.get(number).solution;
            if( solution != null )
            {
                solution.setGlassJunction(gtype);
            }
        }
    }

    /**
     * Falls back to 1 when the index is out of range or the element has no solution.
     */
    public double getGlassJunctionPsi(int number)
    {
        if(windowElements.size() > number && number >= 0 )
        {
            WindowSolutionItem solution = windowElements.get(number).solution;
            if( solution != null )
            {
                return solution.getGlassJunctionPsi();
            }
        }

        return 1;
    }

    /**
     * Same lookup as the single-argument overload, passing the hardcoded flag through to the
     * element.
     */
    public double getGlassJunctionPsi( int number,boolean hardcoded )
    {
        if(windowElements.size() > number && number >= 0 )
        {
            WindowSolutionItem solution = windowElements.get(number).solution;
            if( solution != null )
            {
                return solution.getGlassJunctionPsi(hardcoded);
            }
        }

        return 1;
    }

    /**
     * Silently does nothing for an out-of-range index or an empty element.
     */
    public void setGlassJunctionPsi(int number, double val )
    {
        if(windowElements.size() > number && number >= 0 )
        {
            WindowSolutionItem solution = windowElements.get(number).solution;
            if( solution != null )
            {
                solution.setGlassJunctionPsi(val);
            }
        }
    }

    /**
     * A set uwAll wins in both modes before anything else is checked. In combined mode a single
     * element delegates, returning -1 if its solution is null. An empty list takes the
     * multi-element path, where the getters fall back to the stored arrays.
     */
    public double getUValue( OpeningTypeEn openType, NOcclusionEn nprot )
    {
        if( uwAll != -1 )
            return uwAll;

        if( calculatedComplexSolution )
        {
            if( windowElements.size() == 1 )
            {
                WindowSolutionItem winsol = windowElements.get(0).solution;
                if( winsol != null )
                    return winsol.getUValue(openType, nprot);

                return -1;
            }
            else
            {
                // The sliding-opening array is the default for any opening type other than SWIVEL
                // or FIXED.
                double[] luse = getUwRunOpn();
                if( openType == OpeningTypeEn.SWIVEL )
                    luse = getUwSwivelOpn();
                else if(openType == OpeningTypeEn.FIXED )
                    luse = getUwFixedOpn();

                // Maps occlusion to the array index. Any value other than the three named ones
                // uses index 0.
                int item = 0;
                if( nprot == NOcclusionEn.OPAQUE_COURTAIN )
                    item = 1;
                else if( nprot == NOcclusionEn.HIGH_PERMEABILITY)
                    item = 2;
                else if( nprot == NOcclusionEn.LOW_PERMEABILITY)
                    item = 3;

                return luse[item];
            }
        }
        else {
            // Non-combined mode reads the stored arrays directly, with the same type and index
            // selection as above.
            double[] luse = uwRunOpn;
            if (openType == OpeningTypeEn.SWIVEL)
                luse = uwSwivelOpn;
            else if (openType == OpeningTypeEn.FIXED)
                luse = uwFixedOpn;

            int item = 0;
            if (nprot == NOcclusionEn.OPAQUE_COURTAIN)
                item = 1;
            else if (nprot == NOcclusionEn.HIGH_PERMEABILITY)
                item = 2;
            else if (nprot == NOcclusionEn.LOW_PERMEABILITY)
                item = 3;

            return luse[item];
        }
    }

    /**
     * Passing -1 clears the override so getGlassG computes the product again.
     */
    public void setHarcodedG( double gval)
    {
        GValue = gval;
    }

    public double getHardcodedG()
    {
        return GValue;
    }

    /**
     * Multiplies the g values of every glass in the stack, e.g. 0.6 and 0.7 give 0.42. With no
     * glass at all the result is 1.
     */
    public double getGlassG( )
    {
        double gval = 1;

        if( GValue != -1 )
            return GValue;

        for(WindowSolutionElement wsol : windowElements)
        {
            if( wsol.solution != null )
            {
                if( wsol.solution.getGlass() != null )
                {
                    Glass gls = wsol.solution.getGlass();
                    gval *= gls.getG();
                }
            }
        }

        return gval;
    }

    /**
     * With -1, scans in order and returns the first DOUBLE or TRIPLE glass found, otherwise
     * SIMPLE; BRICK is not matched in this branch. With an index, reports that position's glass,
     * mapping BRICK to DOUBLE and any other type to SIMPLE.
     */
    public GlassTypeEn getGlassType(int numberWindow)
    {
        GlassTypeEn gtype = null;

        int num = 0;
        if( numberWindow == -1 )
        {
            gtype = GlassTypeEn.SIMPLE;    //Default is simple
            for(WindowSolutionElement wsol : windowElements)
            {
                if( wsol.solution != null )
                {
                    if( wsol.solution.getGlass() != null )
                    {
                        Glass gls = wsol.solution.getGlass();
                        if( gls.getGlassType() == GlassTypeEn.DOUBLE )
                        {
                            gtype = GlassTypeEn.DOUBLE;
                            return gtype;
                        }
                        else if( gls.getGlassType() == GlassTypeEn.TRIPLE)
                        {
                            gtype = GlassTypeEn.TRIPLE;
                            return gtype;
                        }
                    }
                }
            }

            return gtype;
        }
        else
        {
            // num advances for every element, including those without a solution or glass, so
            // numberWindow is a plain list position. A position past the end, or one holding no
            // glass, leaves the result null.
            for(WindowSolutionElement wsol : windowElements)
            {
                if( wsol.solution != null )
                {
                    if( wsol.solution.getGlass() != null )
                    {
                        if( num == numberWindow )
                        {
                            Glass gls = wsol.solution.getGlass();
                            if( gls.getGlassType() == GlassTypeEn.DOUBLE || gls.getGlassType() == GlassTypeEn.BRICK )
                            {
                                gtype = GlassTypeEn.DOUBLE;
                                break;
                            }
                            else if( gls.getGlassType() == GlassTypeEn.TRIPLE)
                            {
                                gtype = GlassTypeEn.TRIPLE;
                                break;
                            }

                            gtype = GlassTypeEn.SIMPLE;
                            break;
                        }
                    }
                }
                num++;
            }
        }

        return gtype;
    }

    /**
     * Get the smallest Fg available
     * @return
     */
    public double getFrameFg()
    {
        // Starting at 1 caps the result: values above 1 are ignored, and an empty list or all-null
        // solutions give 1.
        double fg = 1;
        for(WindowSolutionElement wsol : windowElements)
        {
            if( wsol.solution != null )
            {
                double nfg = wsol.solution.getFrameFg();
                if( nfg < fg )
                    fg = nfg;
            }
        }
        return fg;
    }

    /**
     * Builds a new list on each call, skipping elements with no solution or frame.
     */
    public List<Frame> getFrameLst()
    {
        List<Frame> frmLst = new ArrayList<Frame>();

        for(WindowSolutionElement wsol : windowElements)
        {
            if( wsol.solution != null )
            {
                Frame frm = wsol.solution.getFrame();
                if( frm != null )
                {
                    frmLst.add(frm);
                }
            }
        }

        return frmLst;
    }

    /**
     * Builds a new list on each call, skipping elements with no solution or glass.
     */
    public List<Glass> getGlassLst()
    {
        List<Glass> glsLst = new ArrayList<Glass>();


        for(WindowSolutionElement wsol : windowElements)
        {
            if( wsol.solution != null )
            {
                Glass gls = wsol.solution.getGlass();
                if( gls != null )
                {
                    glsLst.add(gls);
                }
            }
        }

        return glsLst;
    }

    /**
     * Matches by id with equals, not by identity, so every element whose glass has the old id is
     * switched to newGlass. Each glass reached must have a non-null id.
     */
    public void replaceGlass(Glass oldGlass, Glass newGlass)
    {
        for(WindowSolutionElement wsol : windowElements)
        {
            WindowSolutionItem sol = wsol.solution;
            if( sol != null )
            {
                Glass glass = sol.getGlass();
                if( glass != null && glass.getId().equals(oldGlass.getId()) )
                {
                    sol.setGlass(newGlass);
                }
            }
        }
    }

    /**
     * Create a new single window. If the <b>fromWindowIndex</b> is equal to
     * -1, creates a new empty solution, with no frame and glass.
     * Creates a new window solution based on the informed solution.
     * @param fromWindowIndex
     * @return The new window created.
     */
    public WindowSolutionItem createNewSingleWindow( int fromWindowIndex )
    {
        // Any index at or past the end also falls back to an empty solution. Either way, the new
        // element is appended at the end of the list, not after its source.
        if( fromWindowIndex == -1)
            return addEmptyWindowSolution();

        if( fromWindowIndex >= windowElements.size() )
            return createNewSingleWindow(-1);

        WindowSolutionElement selsol = windowElements.get(fromWindowIndex);
        WindowSolutionElement newElm = new WindowSolutionElement();
        try {
            // If clone throws, the element is still added with a null solution and null is
            // returned.
            newElm.solution = selsol.solution.clone();
        } catch (CloneNotSupportedException e) {
        }
        newElm.distanceToPrevWindow = selsol.distanceToPrevWindow;
        // A source element with no distance (typically the first) gives the copy 0.05, so the copy
        // is never added without spacing.
        if( newElm.distanceToPrevWindow == -1 )
        {
            //Default spacing between double windows
            newElm.distanceToPrevWindow = 0.05;
        }

        windowElements.add(newElm);

        return newElm.solution;
    }

    /**
     * Add an empty window solution.
     * The solutions is composed of a empty frame (not assigned) and an empty glass
     * (not assigned).
     * If other solutions already exist in the list, add a 50mm (5cm) space between
     * them.
     * @return The new solution instance.
     */
    private WindowSolutionItem addEmptyWindowSolution()
    {
        // The first element keeps distance -1, because there is nothing before it to be spaced
        // from.
        WindowSolutionElement element = new WindowSolutionElement();
        element.solution = new WindowSolutionItem();
        if( windowElements.size() > 0)
        {
            //Default spacing between double windows
            element.distanceToPrevWindow = 0.05;
        }
        windowElements.add(element);

        return element.solution;
    }

    /**
     * Appends without any checks; a null solution will make clone and toJSon fail later.
     */
    public void addWindowSolution( WindowSolutionItem winSolution, double distance )
    {
        WindowSolutionElement element = new WindowSolutionElement();
        element.solution = winSolution;
        element.distanceToPrevWindow = distance;

        windowElements.add(element);
    }

    /**
     * Uses -1, the unset-distance marker, for the spacing.
     */
    public void addWindowSolution( WindowSolutionItem winSolution )
    {
        addWindowSolution( winSolution, -1 );
    }

    /**
     * An in-range index replaces only the solution and keeps the element's distance. With an empty
     * list the solution is appended instead. Any other index, including -1 on a non-empty list, is
     * ignored.
     */
    public void replaceWindowSolution( int windowIndex, WindowSolutionItem winSolution )
    {
        if( windowElements.size() > windowIndex && windowIndex != -1 )
        {
            WindowSolutionElement selsol = windowElements.get(windowIndex);
            selsol.solution = winSolution;
        }
        else if( windowElements.size() == 0 )
        {
            addWindowSolution( winSolution );
        }
    }

    /**
     * An index at or past the end, or -1, is ignored.
     */
    public void removeWindowSolution(int windowIndex )
    {
        if( windowElements.size() > windowIndex && windowIndex != -1 )
        {
            windowElements.remove(windowIndex);
        }
    }
    /**
     * Writes a fixed type tag and id 0, then the three stored U arrays, the scalar fields and the
     * flags. Every element is written as an object with its distance and its solution's own JSON,
     * and the key is left out when the list is empty. Name, id and description are written only
     * for TO_SAVE.
     */
    public void toJSon( JSONObject obj, JSonConvertTypeEn atype )
    {
        JSONArray valArray;
        obj.put("__TYPE__", JSonObjectTypeEn.SOLUTIONS );
        obj.put("__ID__", 0 );
        valArray = JSonUtils.jsonArrayFromArrayOfDouble(uwFixedOpn);
        obj.put("UwFixedOpn", valArray );
        valArray = JSonUtils.jsonArrayFromArrayOfDouble(uwSwivelOpn);
        obj.put("UwSwivelOpn", valArray );
        valArray = JSonUtils.jsonArrayFromArrayOfDouble(uwRunOpn);
        obj.put("UwRunOpn", valArray );
        obj.put("UwAll", uwAll );
        obj.put("GValue", GValue );
        obj.put("CalculatedComplexSolution", calculatedComplexSolution);
        obj.put("CalculationByIso10077", calculationByIso10077 );
        obj.put("UserDefinedUw", mUserDefinedUw );

        JSONArray windowElementsArray = new JSONArray();
        for(WindowSolutionElement windowSolutionElement : windowElements)
        {
            JSONObject windowSolutionElementObj = new JSONObject();
            windowSolutionElementObj.put("DistanceToPrevWindow", windowSolutionElement.distanceToPrevWindow);
            JSONObject WindowSolutionItemObj = new JSONObject();
            // Requires every element to hold a solution, since toJSon is called on it directly.
            windowSolutionElement.solution.toJSon(WindowSolutionItemObj, atype );

            windowSolutionElementObj.put("Solution",WindowSolutionItemObj);

            windowElementsArray.add(windowSolutionElementObj);
        }

        if( !windowElementsArray.isEmpty() )
            obj.put("WindowElements", windowElementsArray );


        if( atype == JSonConvertTypeEn.TO_SAVE )
        {
            obj.put("Name", m_name );
            obj.put("Id", m_Id );
            obj.put("Description", m_description );
        }
    }
}
