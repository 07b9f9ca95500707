/*
 * Builds a solar gain row for each window of a unit and sums the rows into solar, internal and
 * total heating-season gains, alongside reference gains based on floor area. createSheet must run
 * before the window totals are read; until then the lists are empty and the totals are 0. The
 * lists are never cleared, so a second createSheet call appends every window again.
 */
package net.dalranor.mproj.project.calc.reh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.BaseWindowData;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.utils.DMath;

public class SheetC
{
    private Unit m_unit = null;
    /**
     * Each row maps string keys (name, orientation, glass type, A, X, gi, Fsi, Fg, Asi, Aeff) to
     * values. Rows go into the external list or the internal list according to window position.
     */
    private final List<Map<String,Object>> m_externalWindows = new ArrayList<Map<String, Object>>();
    private final List<Map<String,Object>> m_internalWindows = new ArrayList<Map<String, Object>>();
    private int m_calculationType = 0;

    public SheetC(Unit _unit)
    {
        m_unit = _unit;
    }

    public void createSheet(int aCalculationType)
    {
        m_calculationType = aCalculationType;
        createExternalWindows();
    }

    private void createExternalWindows()
    {
        // The number of decimal places (default 4) is used only to round Aeff.
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);

        List<Window> window_lst = m_unit.getWindows();

        for (Window window : window_lst) {
            Window nhplaceWin = null;
            // Windows without a solution produce no row at all.
            if (window.getSolution() == null) {
                continue;
            }
            // When the window opens onto a non-heated place, that place's window gi and frame
            // factor are multiplied into this window's values.
            if (window.getNotHeatedPlace() != null) {
                nhplaceWin = window.getNotHeatedPlace().getWindow();
            }

            Map<String,Object> win_dat = new HashMap<String, Object>();
            win_dat.put("name", window.getName());
            
            // The label shows the getOrientation(false) value and adds getOrientation(true) in
            // parentheses when the two differ; the X factor uses getOrientation(true).
            String orient_name = window.getOrientation(false).toString();
            if (window.getOrientation(true) != window.getOrientation(false)) {
                orient_name += " ("+window.getOrientation(true).toString()+")"; // NOI18N
            }
            win_dat.put("orientation", orient_name);
            
            WindowSolution solution = window.getSolution();
            
            // The label defaults to DOUBLE's name. Each pane is classed as simple or double, with
            // brick counted as double, giving combinations such as "D + S".
            String gt_name = GlassTypeEn.DOUBLE.toName();
            if (solution != null) {
                GlassTypeEn glasst1 = window.getSolution().getGlassType(0);
                GlassTypeEn glasst2 = window.getSolution().getGlassType(1);
                if (glasst2 == null) {
                    if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK) {
                        gt_name = "Duplo";
                    }
                } else if (glasst2 == GlassTypeEn.SIMPLE) {
                    if (glasst1 == GlassTypeEn.SIMPLE) {
                        gt_name = "S + S";
                    } else if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK) {
                        gt_name = "D + S";
                    }
                } else {
                    if (glasst1 == GlassTypeEn.SIMPLE) {
                        gt_name = "S + D";
                    } else if (glasst1 == GlassTypeEn.DOUBLE || glasst1 == GlassTypeEn.BRICK) {
                        gt_name = "D + D";
                    }
                }
            }
            win_dat.put("glass type", gt_name);
            
            win_dat.put("A", window.getArea());

            double or_fac = BaseWindowData.getXj(window.getOrientation(true));

            win_dat.put("X", or_fac);
            
            double gi = window.getGi();

            if (nhplaceWin != null) {
                gi *= nhplaceWin.getGi();
            }
            win_dat.put("gi", gi);
            

            double fsi = WindowData.getFsi(window, false);
            win_dat.put("Fsi", fsi);
            
            double fg = 0;
            if (solution != null ) {
                fg = window.getFrameFg();
            }

            if (nhplaceWin != null) {
                fg *= nhplaceWin.getFrameFg();
            }
            win_dat.put("Fg", fg);

            // Asi uses the raw Fsi, while Aeff uses Fsi times X floored at 0.27. For example, Fsi
            // 0.5 and X 0.4 give 0.2, which is raised to 0.27; with area 2, Fg 0.7 and gi 0.6,
            // Aeff is 0.2268.
            double asi = window.getArea() * fsi * fg * gi;
            win_dat.put("Asi", asi);

            double xfsi = fsi * or_fac;

            if (xfsi < 0.27) {
                xfsi = 0.27;
            }

            double aeff = window.getArea() * xfsi * fg * gi;
            
            aeff = DMath.roundf(aeff, decPlaces);
            
            win_dat.put("Aeff", aeff); // NOI18N
            
            
            // Any position other than EXTERNAL is counted as internal.
            if (window.getPosition() == SurroundingPlacePosEn.EXTERNAL) {
                m_externalWindows.add(win_dat);
            } else {
                m_internalWindows.add(win_dat);
            }
        }
    }

    public double getSolarGainExternalWindowTotalAeff()
    {
        double vt = 0;

        for (Map<String, Object> item : m_externalWindows) {
            // The cast unboxes the Double stored under "Aeff" in createExternalWindows.
            vt += (Double)item.get("Aeff"); // NOI18N
        }
        return vt;
    }

    public double getSolarGainInternalWindowTotalAeff()
    {
        double vt = 0;

        for (Map<String, Object> item : m_internalWindows) {
            vt += (Double)item.get("Aeff"); // NOI18N
        }
        return vt;
    }

    public double getTotalAeff()
    {
        double vt = 0;
        vt += getSolarGainExternalWindowTotalAeff();
        vt += getSolarGainInternalWindowTotalAeff();
        return vt;
    }

    public double getSouthRadiation()
    {
        return ProjectData.getGsulEnergy(m_unit.getProject());
    }

    public double getHeatingSeasonLength()
    {
        return ProjectData.getHeatingSeason(m_unit.getProject());
    }

    public double getQsoli()
    {
        double vt = 0;
        // Solar gain is the total effective area times the south radiation times the heating
        // season length.
        vt = getTotalAeff() * getSouthRadiation() * getHeatingSeasonLength();
        return vt;
    }

    public double getInternalMeanGain()
    {
        return m_unit.getInternalGain();
    }

    public double getQinti()
    {
        double vt = 0;
        // Internal gain is 0.72 times the mean internal gain times the season length times the
        // unit area.
        vt = 0.72 * getInternalMeanGain() * getHeatingSeasonLength()* m_unit.getArea();
        return vt;
    }

    public double getQgi()
    {
        // Qgi = Qsoli + Qinti
        return getQsoli() + getQinti();
    }

    public double getQsoliref()
    {
        m_unit.getProject();
        double M = 1;
        
        CalculationModelEn calculationModel = AddonsKernel.getCalculationMethod(m_unit);
        
        // Models other than eDEC_2013 scale by the heating season length
        if (calculationModel != CalculationModelEn.eDEC_2013) {
            M = getHeatingSeasonLength();
        }

        double vt = 0;
        
        // Models whose code is at or above eDEC_2016 use 0.146 × 0.15 of the floor area, and older
        // models use 0.182 × 0.2. For example, radiation 100, area 50 and M 1 give 109.5 and 182
        // respectively.
        if (calculationModel.toValue() >= CalculationModelEn.eDEC_2016.toValue()) {
            vt = getSouthRadiation() * 0.146 * 0.15 * m_unit.getArea() * M;
        } else {
            vt = getSouthRadiation() * 0.182 * 0.2 * m_unit.getArea() * M;
        }

        return vt;
    }

    public double getQgiref()
    {
        return getQsoliref() + getQinti();
    }
    
    /**
     * Both getters return the internal lists themselves, so a caller's changes alter the sums.
     */
    public List<Map<String, Object>> getExternalWindows()
    {
        return m_externalWindows;
    }
    
    public List<Map<String, Object>> getInternalWindows()
    {
        return m_internalWindows;
    }
}
