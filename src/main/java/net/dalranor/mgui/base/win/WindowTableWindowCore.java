/*
 * Backs a table dialog for editing the current unit's windows. The constructor clones every window
 * into a backup list, builds the choice lists for solutions, area elements and orientations, and
 * hands them to a WindowTableWindow view. The view then calls the package-private handlers with
 * raw text or combo indices, and each handler checks its input and writes to the window chosen
 * through selectWindow. Most handlers then refresh the results line through updateWindowData,
 * repack the columns and set mChanged. closeWindowAction commits the edits only after every window
 * passes its checks, while cancelWindowAction puts the backup list back on the unit.
 */
package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mgui.base.ElementShadingWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class WindowTableWindowCore {

	/**
	 * Clones taken in the constructor. The list is also published on the unit as m_windowBackLst
	 * and is what cancelWindowAction restores.
	 */
	private final List<Window> backupWinLst = new ArrayList<Window>();
	/**
	 * Entry 0 is the "---" placeholder, so a combo index reads straight from this list and index 0
	 * means no area element.
	 */
	private final List<String> fractionSpaces = new ArrayList<String>();
	/**
	 * Dirty flag raised by almost every handler and never cleared in this class.
	 */
	boolean mChanged = false;

	private WindowTableWindow tWindow = null;
	/**
	 * The list returned by the unit's getWindows. This class and the view share this one
	 * reference, and new, removed and reordered windows all go through it.
	 */
	private List<Window> winLst = null;

	/**
	 * Indexed by combo position minus one in windowNhpaceSelected, because combo entry 0 stands
	 * for no not-heated place.
	 */
	private List<NHPlace> nhSpaceLst = new ArrayList<NHPlace>();
	/**
	 * A combo index equal to this list's size selects the trailing "Outra solução" entry, not a
	 * solution. windowSolutionDefOPen reloads the list from the project.
	 */
	private List<WindowSolution> windowSols = new ArrayList<WindowSolution>();
	/**
	 * Set through selectWindow or setCurrentWindow and null when no row is chosen. Most handlers
	 * do nothing else while it is null.
	 */
	private Window currentWindow = null;

	/**
	 * Unit cached at construction and used only by checkSimplifiedShadingIsValid. The other
	 * methods ask Globals.coreWorker for the current unit each time.
	 */
	private Unit m_unit = null;

	public WindowTableWindowCore(Shell main) {
		// The view is created first, but its list fields are filled only at the end of the
		// constructor, once the data has been gathered.
		tWindow = new WindowTableWindow(main, this);

		m_unit = Globals.coreWorker.getCurrentUnit();
		winLst = m_unit.getWindows();
		// Each window is cloned before any edit, so the backup holds the state as it was when the
		// dialog opened. A clone that throws is simply not added.
		for (Window win : winLst) {
			try {
				backupWinLst.add(win.clone());
			} catch (CloneNotSupportedException e) {
			}
		}

		nhSpaceLst = m_unit.getNotHeatedPlaceLst();

		// The unit keeps this reference until closeWindowAction or cancelWindowAction sets it back
		// to null.
		m_unit.m_windowBackLst = backupWinLst;

		// Get window solutions
		windowSols = m_unit.getProject().getWindowSolutions();
		List<String> winStrLst = new ArrayList<String>();
		for (WindowSolution winSol : windowSols)
			winStrLst.add(winSol.getId());
		// The extra entry sits at index windowSols.size(), which windowSolutionChanged treats as a
		// request to define a new solution.
		winStrLst.add("Outra solução");

		// Get area element names
		List<AreaElement> areaElements = m_unit.getUnitSize().getAreaElements();

		fractionSpaces.add("---");
		for (AreaElement aelm : areaElements) {
			fractionSpaces.add(aelm.getName());
		}

		// Get orientation strings
		List<String> orientStrLst = new ArrayList<String>();
		// Default orientation list. setCurrentWindow and windowNhpaceSelected may swap it for a
		// narrower list for internal windows.
		for (OrientationEn orient : OrientationEn.getWindowOrientations())
			orientStrLst.add(orient.toString());

		// Check if windows list in empty
		if (winLst.size() == 0) {
			Unit unit = Globals.coreWorker.getCurrentUnit();
			Window nwindow = new Window(unit);
			nwindow.setName("");
			if (windowSols.size() > 0)
				nwindow.setSolution(windowSols.get(0));
			winLst.add(nwindow);
		}

		// All lists reach the view before it opens. Later handlers replace orientLst and
		// windowSolutionLst when those choices change.
		tWindow.orientLst = orientStrLst;
		tWindow.spacesLst = fractionSpaces;
		tWindow.windowSolutionLst = winStrLst;
		tWindow.winLst = winLst;
		tWindow.nhSpaces = nhSpaceLst;
	}

	public void open() {
		// Delegates to the view.
		tWindow.open();
	}

	void windowShown() {
		// Glass-number controls are set up only once the view is shown. windowSolutionDefOPen and
		// isAllGlassEqualChecked refresh them again later.
		updateWindowGlassNumber();
	}

	private void updateWindowGlassNumber() {
		// The shared glass-number option is enabled only if at least one project solution is
		// calculated by ISO 10077. The loop stops at the first such solution.
		boolean hasIso10077 = false;
		for (WindowSolution solution : windowSols) {
			if (solution.isCalculationByIso10077()) {
				hasIso10077 = true;
				break;
			}
		}

		tWindow.enableWindowGlassEqual(hasIso10077);
		final Unit unit = Globals.coreWorker.getCurrentUnit();
		if (hasIso10077) {

			// With the unit-wide flag on, the per-window glass column is hidden and the shared
			// value is loaded into the edit box. With it off, the column is shown and the checkbox
			// cleared. When no ISO 10077 solution exists, showNumberGlass is left as it was.
			if (unit.isAllWindowGlassNumberFixed()) {
				tWindow.showNumberGlass = false;
				tWindow.setAllWindowGlassEqual(true);
				tWindow.setAllGlassEditValue(unit.getAllWindowGlassNumber());

			} else {
				tWindow.showNumberGlass = true;
				tWindow.setAllWindowGlassEqual(false);
			}

		}
		tWindow.updateHeaders();
	}

	void isAllGlassEqualChecked(boolean checked) {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		// The flag is stored on the unit before the refresh, because updateWindowGlassNumber reads
		// it back from the unit.
		unit.setAllWindowGlassNumberFixed(checked);
		updateWindowGlassNumber();
		tWindow.dataChanged();
		mChanged = true;
	}

	void allGlassEqualNumberEdited(int number) {
		Unit unit = Globals.coreWorker.getCurrentUnit();

		// Retyping the value the unit already holds, such as 2 over 2, returns before the view or
		// mChanged is touched.
		if (unit.getAllWindowGlassNumber() == number)
			return;

		unit.setAllWindowGlassNumber(number);
		tWindow.dataChanged();
		mChanged = true;
	}

	void selectWindow(String itemNumber) {

		try {
			// The argument is the 1-based row label, so "3" selects winLst index 2. An
			// out-of-range number clears both the selection and the label. Non-numeric text clears
			// only the selection and leaves the label as it was.
			int number = Integer.parseInt(itemNumber);
			if (--number >= 0 && number < winLst.size()) {
				Window selection = winLst.get(number);
				setCurrentWindow(selection);
				// The label and the popup menu text show the window only when the view asks for
				// it. Otherwise the label is blanked.
				if (tWindow.m_showCurrentWindowName) {
					tWindow.setCurrentWindowLabelName("Vão seleccionado : " + selection.getName() + " (Nº "
							+ itemNumber + ")");
					tWindow.updatePopUpMenu(" " + selection.getName() + " (Nº " + itemNumber + ")");
				} else {
					tWindow.setCurrentWindowLabelName("");
				}
			} else {
				currentWindow = null;
				tWindow.setCurrentWindowLabelName("");
			}
		} catch (NumberFormatException nfe) {
			currentWindow = null;
		}
	}

	/**
	 * The argument must not be null, since its not-heated place and position are read at once. An
	 * INTERNAL window gets getWindowOrientations(true) when it has no not-heated place or that
	 * place has no window, and getWindowOrientations(false) otherwise. All other positions keep
	 * the default list.
	 */
	public void setCurrentWindow(Window win) {
		currentWindow = win;

		List<OrientationEn> orient_lst = OrientationEn.getWindowOrientations();

		NHPlace nhplace = currentWindow.getNotHeatedPlace();
		if (currentWindow.getPosition() == SurroundingPlacePosEn.INTERNAL) {
			if (nhplace == null || nhplace.getWindow() == null)
				orient_lst = OrientationEn.getWindowOrientations(true);
			else
				orient_lst = OrientationEn.getWindowOrientations(false);
		}

		List<String> orLst = new ArrayList<String>();
		for (OrientationEn orient : orient_lst)
			orLst.add(orient.toString());
		// The orientation combo is rebuilt before updateWindowData, so the view shows the list
		// that matches this window.
		tWindow.orientLst = orLst;
		tWindow.updateOrientationCombo();

		// Update data
		updateWindowData();
	}

	void windowNameChanged(String newName) {
		if (currentWindow != null) {
			boolean valid = true;
			// Names are compared with every other window by identity, so keeping a window's own
			// name never counts as a clash.
			if (!currentWindow.getName().equals(newName)) {
				// Check if name is being used
				for (Window wind : winLst) {
					if (wind != currentWindow) {
						if (wind.getName().equals(newName)) {
							valid = false;
							break;
						}
					}
				}
			}

			// A duplicate name warns and returns before mChanged is set or the columns are
			// repacked.
			if (!valid) {
				String mesg = "A designação da janela já existe.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				return;
			} else {
				// Set new name
				if (!newName.isEmpty()) {
					String oldName = currentWindow.getName();
					currentWindow.setName(newName);
					Unit unit = Globals.coreWorker.getCurrentUnit();
					// The unit is told both names so it can follow the rename.
					unit.windowNameChanged(oldName, newName);
				}
			}
		}
		// Runs even with no window selected.
		mChanged = true;
		tWindow.packColumns(false);
	}

	void windowNhpaceSelected(int numSel) {
		// Set selection
		if (currentWindow != null) {
			List<OrientationEn> orient_lst = OrientationEn.getWindowOrientations();
			// Combo entry 0 clears the not-heated place and keeps the default orientation list.
			// Entry k stores nhSpaceLst.get(k - 1) and then picks the narrower list.
			if (numSel == 0) {
				currentWindow.setNotHeatedPlace(null);

			} else {
				currentWindow.setNotHeatedPlace(nhSpaceLst.get(numSel - 1));
				NHPlace nhplace = currentWindow.getNotHeatedPlace();
				if (nhplace == null || nhplace.getWindow() == null)
					orient_lst = OrientationEn.getWindowOrientations(true);
				else
					orient_lst = OrientationEn.getWindowOrientations(false);
			}

			List<String> orLst = new ArrayList<String>();
			for (OrientationEn orient : orient_lst)
				orLst.add(orient.toString());
			tWindow.orientLst = orLst;
			tWindow.updateOrientationCombo();

			// Check if current orientation is in the list
			boolean found = false;
			// If the window's orientation is missing from the new list, it is reset to the list's
			// first entry, so the window never holds a direction the combo cannot show.
			for (OrientationEn orient : orient_lst) {
				if (currentWindow.getOrientation(false) == orient) {
					found = true;
					break;
				}
			}
			if (!found)
				currentWindow.setOrientation(orient_lst.get(0));

		}

		// Update data
		updateWindowData();
		mChanged = true;
		tWindow.packColumns(false);
	}

	void windowOrientationSelected(int numSel) {

		// -1 means the combo has no selection, and the method returns before currentWindow is
		// read.
		if (numSel == -1)
			return;

		// The list is rebuilt by the same rule as setCurrentWindow, so numSel points at the same
		// entry the combo displays.
		List<OrientationEn> orient_lst = OrientationEn.getWindowOrientations();
		NHPlace nhplace = currentWindow.getNotHeatedPlace();
		if (currentWindow.getPosition() == SurroundingPlacePosEn.INTERNAL) {
			if (nhplace == null || nhplace.getWindow() == null)
				orient_lst = OrientationEn.getWindowOrientations(true);
			else
				orient_lst = OrientationEn.getWindowOrientations(false);
		}

		if (numSel != -1 && numSel < orient_lst.size()) {

			// Any orientation other than NE or NW clears the north-quadrant flag. Choosing NE or
			// NW leaves the flag as it was.
			if (orient_lst.get(numSel) != OrientationEn.NE && orient_lst.get(numSel) != OrientationEn.NW)
				currentWindow.setNorthQuadrant(false);

			currentWindow.setOrientation(orient_lst.get(numSel));
		}

		updateWindowData();
		// A new orientation can move the window into or out of the north quadrant, so the
		// simplified-shading rule is checked again.
		checkSimplifiedShadingIsValid();
		mChanged = true;
		tWindow.packColumns(false);
	}

	void windowNumberChanged(String aNumber) {
		if (currentWindow != null) {

			try {
				// Values below 1 are refused with a warning, but the refresh and mChanged still
				// run. Only text that fails to parse skips them.
				int nitens = Integer.parseInt(aNumber);
				if (nitens > 0)
					currentWindow.setNumberOfEquals(nitens);
				else {
					String mesg = "O número não pode ser inferior a 1.";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				}
				updateWindowData();
				mChanged = true;
			} catch (NumberFormatException nfe) {
				String mesg = "O número inserido não é válido.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);

	}

	void windowUwChanged(String aNumber) {
		if (currentWindow != null) {

			try {
				double value = Double.parseDouble(aNumber);
				// The user-defined Uw is written straight to the field and only a strictly
				// positive value is kept. Zero or negative input warns and keeps the old value.
				if (value > 0.)
					currentWindow.mUserDefinedUw = value;
				else {
					String mesg = "O número não pode ser inferior a 0";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				}
				updateWindowData();
				mChanged = true;
			} catch (NumberFormatException nfe) {
				String mesg = "O número inserido não é válido.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);

	}

	void windowWidthChanged(String aWidth) {
		if (currentWindow != null) {
			try {
				double wid = DMath.toDouble(aWidth);
				// A width of 0 is stored but leaves any typed area in place. A positive width
				// resets the area to -1, the same value windowAreaChanged stores for a blank
				// entry. The window is therefore sized either by its dimensions or by a typed
				// area, not both.
				if (wid >= 0) {
					currentWindow.setWidth(wid);
					if (wid > 0)
						currentWindow.setArea(-1.);
				} else {
					String mesg = "A largura não pode ser inferior a 0.";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				}

				updateWindowData();
				mChanged = true;
			} catch (NumberFormatException nfe) {
				String mesg = "O dimensão inserida não é válida.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);

	}

	void windowHeightChanged(String height) {
		if (currentWindow != null) {
			try {
				double hei = DMath.toDouble(height);
				// Follows the same rule as windowWidthChanged: a positive height resets any typed
				// area to -1.
				if (hei >= 0) {
					currentWindow.setHeight(hei);
					if (hei > 0)
						currentWindow.setArea(-1.);
				} else {
					String mesg = "A altura não pode ser inferior a 0.";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				}
				updateWindowData();
				mChanged = true;
			} catch (NumberFormatException nfe) {
				String mesg = "O dimensão inserida não é válida.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);

	}

	void windowGlassNumberChanged(String gnumber) {

		if (currentWindow != null) {
			try {
				// Blank input stands for one pane. A value of 0 or less warns and returns before
				// the refresh, while unparsable text is caught below.
				if (gnumber.trim().isEmpty()) {
					currentWindow.setGlassNumber(1, 1);
				} else {
					int gnum = Integer.parseInt(gnumber);
					if (gnum > 0)
						currentWindow.setGlassNumber(gnum, 1);
					else {
						String mesg = "O número de vidros necessita de ser superior a 0.";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}
				}
				updateWindowData();
				mChanged = true;
			} catch (NumberFormatException e) {
				String mesg = "O valor do número de vidros não é válido.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);

	}

	void windowAreaChanged(String area) {

		if (currentWindow != null) {
			try {

				// Blank, "-" or 0 all store -1, the same value a positive width or height writes.
				if (area.trim().isEmpty() || area.trim().equals("-")) {
					currentWindow.setArea(-1.);
				} else {
					double warea = DMath.toDouble(area);
					if (warea == 0)
						currentWindow.setArea(-1);
					else {
						if (warea >= 0) {
							// The entry is rounded to 2 decimals and compared with
							// getSingleArea(true). Typing 1.2 when the window already reports 1.2
							// changes nothing. Typing 1.5 stores 1.5 and zeroes width and height.
							double carea = currentWindow.getSingleArea(true);
							if (DMath.roundf(warea, 2) != carea) {
								currentWindow.setArea(warea);
								currentWindow.setWidth(0.);
								currentWindow.setHeight(0.);
							}
						} else {
							String mesg = "O valor da área não pode ser inferior a 0.";
							GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
							return;
						}

					}

				}
				updateWindowData();
				mChanged = true;

			} catch (NumberFormatException e) {
				String mesg = "O valor da área não é válido.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);
	}

	void windowDepthChanged(String wd) {

		if (currentWindow != null) {
			try {

				double depth = DMath.toDouble(wd);
				// Input is in centimetres and is stored in metres: 25 becomes 0.25. A positive
				// value under 1 only warns and is still stored, so 0.3 becomes 0.003.
				if (depth < 0) {
					String mesg = "O valor da distância não pode ser inferior a 0.";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
					return;
				} else if (depth < 1 && depth != 0) {
					String mesg = "Aviso: A distância é em cm.";
					GUIAux.showWarningMessage(tWindow.shell, "Aviso", mesg);
				}
				// cm to m
				currentWindow.setWindowDepth(depth / 100.0);

				updateWindowData();
				mChanged = true;
			} catch (NumberFormatException e) {
				String mesg = "A distância não é válida.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
			}
		}
		tWindow.packColumns(false);
	}

	void windowWinterShading(int selection, boolean changeSummer) {

		if (currentWindow != null) {

			boolean isSimplified = false;

			// Combo entry 0 switches the window to angle-based shading and leaves the stored
			// winter level untouched. Entries 1, 2 and 3 switch to simplified shading with
			// WITHOUT, NORMAL and TIGHTLY shading.
			if (selection == 0)
				currentWindow.setSimplifiedShadings(false);
			else {
				currentWindow.setSimplifiedShadings(true);
				isSimplified = true;
			}

			ExistingShadingEn shadingSelection = ExistingShadingEn.WITHOUT_SHADING;
			if (selection == 1)
				shadingSelection = ExistingShadingEn.WITHOUT_SHADING;
			else if (selection == 2)
				shadingSelection = ExistingShadingEn.NORMAL_SHADING;
			else if (selection == 3)
				shadingSelection = ExistingShadingEn.TIGHTLY_SHADING;

			if (isSimplified)
				currentWindow.setExBuildWinShading(shadingSelection);

			// When asked, the summer level is copied from the winter level as it now stands. With
			// entry 0 that is the level kept from before.
			if (changeSummer)
				currentWindow.setExBuildSumShading(currentWindow.getExBuildWinShading());

			// Runs before the refresh, so a north-quadrant window whose simplified shading is
			// forced back to WITHOUT_SHADING is shown already corrected.
			checkSimplifiedShadingIsValid();

			updateWindowData();
			mChanged = true;
		}

		tWindow.packColumns(false);

	}

	/**
	 * Applies the shading selection of summer shading, both from simplified to
	 * individual or vice-versa.
	 * 
	 * @param selection User selected shading
	 */
	void windowSummerShading(int selection) {
		// Uses the same combo mapping as windowWinterShading and the same window-wide simplified
		// flag, but writes only the summer level.
		if (currentWindow != null) {

			boolean isSimplified = false;

			if (selection == 0)
				currentWindow.setSimplifiedShadings(false);
			else {
				currentWindow.setSimplifiedShadings(true);
				isSimplified = true;
			}

			ExistingShadingEn shadingSelection = ExistingShadingEn.WITHOUT_SHADING;
			if (selection == 1)
				shadingSelection = ExistingShadingEn.WITHOUT_SHADING;
			else if (selection == 2)
				shadingSelection = ExistingShadingEn.NORMAL_SHADING;
			else if (selection == 3)
				shadingSelection = ExistingShadingEn.TIGHTLY_SHADING;

			if (isSimplified)
				currentWindow.setExBuildSumShading(shadingSelection);

			checkSimplifiedShadingIsValid();

			updateWindowData();
			mChanged = true;
		}

		tWindow.packColumns(false);

	}

	WindowSolution windowSolutionDefOPen() {
		WinSolutionWindow win = new WinSolutionWindow(tWindow.shell);
		// The returned solution may be null, which windowSolutionChanged checks for.
		WindowSolution windowSol = win.open();

		// Get window solutions
		Unit frac = Globals.coreWorker.getCurrentUnit();
		// The list is reloaded from the project after the dialog, so new solutions appear and the
		// trailing entry's index stays equal to windowSols.size().
		windowSols = frac.getProject().getWindowSolutions();
		List<String> winStrLst = new ArrayList<String>();
		for (WindowSolution winSol : windowSols)
			winStrLst.add(winSol.getId());
		winStrLst.add("Outra solução");
		tWindow.windowSolutionLst = winStrLst;

		tWindow.updateSolutionsCombo();

		tWindow.dataChanged();
		// A newly added solution may be calculated by ISO 10077, so the glass-number controls are
		// updated again.
		updateWindowGlassNumber();

		return windowSol;
	}

	void windowSolutionChanged(int selection) {
		if (currentWindow != null) {

			// The trailing entry opens the solution dialog. If it returns null, the window keeps
			// its current solution.
			if (selection == windowSols.size()) {
				WindowSolution winSol = windowSolutionDefOPen();
				if (winSol != null)
					currentWindow.setSolution(winSol);
			} else {
				try {
					WindowSolution sol = windowSols.get(selection);
					currentWindow.setSolution(sol);
				} catch (IndexOutOfBoundsException e) {
					// An index outside the list is reported through sendCrashError, and the window
					// falls back to the first solution if there is one.
					Globals.coreWorker.sendCrashError(e, true);
					if (windowSols.size() > 0)
						currentWindow.setSolution(windowSols.get(0));
				}
			}

			updateWindowData();
			mChanged = true;
		}
		tWindow.packColumns(false);
	}

	void windowSpaceChanged(int selection) {

		if (currentWindow != null) {
			// Entry 0 is the "---" placeholder and clears the area element. Any other entry stores
			// that name as listed in fractionSpaces.
			if (selection == 0) {
				currentWindow.setAreaElementName(null);
			} else {
				String name = fractionSpaces.get(selection);
				currentWindow.setAreaElementName(name);
			}
			updateWindowData();
			mChanged = true;
		}
		tWindow.packColumns(false);

	}

	void newWindowAction() {

		if (currentWindow != null) {
			try {

				// The selected window is cloned and given the next element number. Its name is
				// blanked, so closeWindowAction refuses to close until it is named. Winter and
				// summer alpha0, betaD and betaE are zeroed along with the emulate-north flag,
				// while the alphaH angles are copied over unchanged.
				Window nwindow = currentWindow.clone();
				nwindow.incrementElementNumber();
				nwindow.setName("");

				// Reset shading data
				nwindow.setWinterAlpha0(0);
				nwindow.setWinterBetaD(0);
				nwindow.setWinterBetaE(0);

				nwindow.setSummerAlpha0(0);
				nwindow.setSummerBetaD(0);
				nwindow.setSummerBetaE(0);

				nwindow.setEmulateNorthOrientation(false);

				winLst.add(nwindow);
				tWindow.winLst = winLst;
				tWindow.dataChanged();
			} catch (CloneNotSupportedException e) {
			}
		} else {
			// With nothing selected, a blank window is added with the first solution, the same way
			// the constructor fills an empty list.
			Unit unit = Globals.coreWorker.getCurrentUnit();
			Window nwindow = new Window(unit);
			nwindow.setName("");
			if (windowSols.size() > 0)
				nwindow.setSolution(windowSols.get(0));
			winLst.add(nwindow);
			tWindow.winLst = winLst;
			tWindow.dataChanged();
		}

		mChanged = true;
	}

	void removeWindowAction() {

		if (currentWindow != null) {
			// The window is removed only after a YES answer.
			String mesg = "Tem a certeza que quer remover a janela '" + currentWindow.getName() + "'";
			int res = GUIAux.showQuestionMessage(tWindow.shell, "Eliminar janela", mesg, SWT.YES | SWT.NO);

			if (res != SWT.YES)
				return;
			winLst.remove(currentWindow);
			// Clearing the selection before updateWindowData leaves the results and description
			// empty.
			currentWindow = null;
			tWindow.winLst = winLst;
			tWindow.dataChanged();
			updateWindowData();
			mChanged = true;
		}

	}

	void windowSetOpening(int selection) {
		// The combo is 0-based, but OpeningTypeEn.fromValue receives index + 1, so the first entry
		// looks up value 1. A value with no match leaves the opening unchanged.
		int sel = selection + 1;

		if (currentWindow != null) {
			OpeningTypeEn ot = OpeningTypeEn.fromValue(sel);
			if (ot != null)
				currentWindow.setOpening(ot);
		}

		updateWindowData();
		mChanged = true;
		tWindow.packColumns(false);

	}

	/**
	 * Says whether an angle-cell edit may go ahead. Only the exact codes "s", "n" and "f", in
	 * either case, are simplified-shading codes, and any other text must parse as a number. Typing
	 * a number over a simplified window of an existing building asks to switch to angles. A code
	 * is refused unless the project is an existing building, and on an angle-based window it asks
	 * to switch. The result is false when no window is selected.
	 */
	private boolean byAnglesCheck(String value) {
		final Project proj = Globals.coreWorker.getActiveProject();
		if (currentWindow != null) {
			if (!value.toLowerCase().equals("s") && !value.toLowerCase().equals("n")
					&& !value.toLowerCase().equals("f")) {

				if (currentWindow.isSimplifiedShadings() && proj.isExistingBuilding()) {
					String check = "O sombreamento do vão está pela simplificação. Quer alterar e especificar ângulos ?";
					int res = GUIAux.showQuestionMessage(tWindow.shell, "Alterar sombreamento", check, SWT.YES
							| SWT.NO);
					if (res != SWT.YES)
						return false;
				}

				try {
					// The value is parsed here only to check it. Each caller parses it again to
					// get the angle.
					DMath.toDouble(value);
				} catch (NumberFormatException e) {
					String mesg = "O valor do ângulo não é válido";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
					return false;
				}
			} else {
				if (!proj.isExistingBuilding()) {
					String mesg = "A simplificação dos ângulos apenas é permitida das edificio existentes.";
					GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
					return false;
				}

				if (!currentWindow.isSimplifiedShadings()) {
					String check = "O sombreamento do vão está por ângulos. Quer alterar para a simplificação ?";
					int res = GUIAux.showQuestionMessage(tWindow.shell, "Alterar sombreamento", check, SWT.YES
							| SWT.NO);
					return res == SWT.YES;
				}
			}
			return true;
		}
		return false;
	}

	void windowWAlphaH(String value, boolean summerEqual) {

		// Angles must lie between 0 and 90 inclusive. AlphaH is written to both winter and summer
		// whatever summerEqual says.
		if (byAnglesCheck(value)) {
			if (!value.toLowerCase().equals("s") && !value.toLowerCase().equals("n")
					&& !value.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(value);
					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}

					currentWindow.setWinterAlphaH(val);
					currentWindow.setSummerAlphaH(val);
					currentWindow.setSimplifiedShadings(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				// "s" keeps the WITHOUT_SHADING default, "n" selects NORMAL_SHADING and "f"
				// selects TIGHTLY_SHADING. The summer level follows only when summerEqual is set.
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (value.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (value.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}

				currentWindow.setExBuildWinShading(exshad);
				if (summerEqual) {
					currentWindow.setExBuildSumShading(exshad);
				}
			}
			updateWindowData();
			mChanged = true;
			tWindow.packColumns(false);
		}
	}

	void windowWAlphaO(String value, boolean summerEqual) {

		if (byAnglesCheck(value)) {
			if (!value.toLowerCase().equals("s") && !value.toLowerCase().equals("n")
					&& !value.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(value);
					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}

					// Unlike alphaH, the summer alpha0 is copied only when summerEqual is set.
					currentWindow.setWinterAlpha0(val);
					if (summerEqual)
						currentWindow.setSummerAlpha0(val);

					currentWindow.setSimplifiedShadings(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (value.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (value.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}

				currentWindow.setExBuildWinShading(exshad);
				if (summerEqual) {
					currentWindow.setExBuildSumShading(exshad);
				}
			}
			updateWindowData();
			mChanged = true;
			tWindow.packColumns(false);
		}
	}

	void windowWBetaE(String value, boolean summerEqual) {

		if (byAnglesCheck(value)) {
			if (!value.toLowerCase().equals("s") && !value.toLowerCase().equals("n")
					&& !value.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(value);
					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}

					// Update the angle
					currentWindow.setWinterBetaE(val);
					if (summerEqual)
						currentWindow.setSummerBetaE(val);

					currentWindow.setSimplifiedShadings(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (value.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (value.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}

				currentWindow.setExBuildWinShading(exshad);
				if (summerEqual) {
					currentWindow.setExBuildSumShading(exshad);
				}
			}
			updateWindowData();
			mChanged = true;
		}
		tWindow.packColumns(false);
	}

	void windowWBetaD(String aValue, boolean aSummerEqual) {

		if (byAnglesCheck(aValue)) {
			if (!aValue.toLowerCase().equals("s") && !aValue.toLowerCase().equals("n")
					&& !aValue.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(aValue);
					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}
					// The summer betaD follows the winter value only when summerEqual is set.
					currentWindow.setWinterBetaD(val);
					if (aSummerEqual)
						currentWindow.setSummerBetaD(val);
					currentWindow.setSimplifiedShadings(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (aValue.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (aValue.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}

				currentWindow.setExBuildWinShading(exshad);
				if (aSummerEqual) {
					currentWindow.setExBuildSumShading(exshad);
				}
			}

			updateWindowData();
			mChanged = true;
			tWindow.packColumns(false);
		}
	}

	void windowSAlphaO(String aValue) {

		if (byAnglesCheck(aValue)) {
			if (!aValue.toLowerCase().equals("s") && !aValue.toLowerCase().equals("n")
					&& !aValue.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(aValue);
					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}
					// A summer-only edit also clears the summer-equals-winter flag, so later
					// winter edits stop being mirrored here. A code entry writes only the summer
					// level.
					currentWindow.setSummerAlpha0(val);
					currentWindow.setSimplifiedShadings(false);
					currentWindow.setSummerShadingEqualWinter(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (aValue.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (aValue.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}
				currentWindow.setExBuildSumShading(exshad);
			}

			updateWindowData();
			mChanged = true;
			tWindow.packColumns(false);
		}
	}

	void windowSBetaE(String aValue) {

		if (byAnglesCheck(aValue)) {
			if (!aValue.toLowerCase().equals("s") && !aValue.toLowerCase().equals("n")
					&& !aValue.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(aValue);

					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}
					// Same pattern as windowSAlphaO, for the summer betaE angle.
					currentWindow.setSummerBetaE(val);
					currentWindow.setSummerShadingEqualWinter(false);
					currentWindow.setSimplifiedShadings(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (aValue.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (aValue.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}
				currentWindow.setExBuildSumShading(exshad);
			}

			updateWindowData();
			mChanged = true;
			tWindow.packColumns(false);
		}
	}

	void windowSBetaD(String aValue) {
		if (byAnglesCheck(aValue)) {
			if (!aValue.toLowerCase().equals("s") && !aValue.toLowerCase().equals("n")
					&& !aValue.toLowerCase().equals("f")) {
				try {

					double val = DMath.toDouble(aValue);
					if (val < 0 || val > 90) {
						String mesg = "O valor do ângulo deve estar entre 0° e 90°";
						GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
						return;
					}
					// Same pattern as windowSAlphaO, for the summer betaD angle.
					currentWindow.setSummerBetaD(val);
					currentWindow.setSimplifiedShadings(false);
					currentWindow.setSummerShadingEqualWinter(false);
				} catch (NumberFormatException e) {
				}
			} else {
				// Existing solar protection
				currentWindow.setSimplifiedShadings(true);
				ExistingShadingEn exshad = ExistingShadingEn.WITHOUT_SHADING;
				if (aValue.toLowerCase().startsWith("n")) {
					exshad = ExistingShadingEn.NORMAL_SHADING;
				} else if (aValue.toLowerCase().startsWith("f")) {
					exshad = ExistingShadingEn.TIGHTLY_SHADING;
				}
				currentWindow.setExBuildSumShading(exshad);
			}

			updateWindowData();
			mChanged = true;
			tWindow.packColumns(false);
		}
	}

	void shadingBtnClicked() {
		if (currentWindow != null) {
			ElementShadingWindow win = new ElementShadingWindow(tWindow.shell);
			// The results are refreshed and the table redrawn after the dialog returns, and
			// mChanged is set whether or not anything was edited there.
			win.open(currentWindow);
			updateWindowData();
			tWindow.dataChanged();
			mChanged = true;
		} else {
			String mesg = "Nenhuma janela seleccionada.";
			GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
		}
	}

	void editDescriptionBtnClicked() {
		if (currentWindow != null) {
			TextDefinitionWindow win = new TextDefinitionWindow(tWindow.shell);
			String result = win.open(ComponentDescEn.WINDOW.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, currentWindow
					.getDescription(), currentWindow);

			// A null result, or text equal to the current description, leaves the window and
			// mChanged untouched.
			if (result != null) {
				if (result.equals(currentWindow.getDescription()))
					return;

				currentWindow.setDescription(result);
				updateWindowData();
				mChanged = true;
			}
		} else {
			String mesg = "Nenhuma janela seleccionada.";
			GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
		}
	}

	private void updateWindowData() {
		// The view receives the window even when it is null, so a cleared selection empties the
		// editors.
		tWindow.setWindowData(currentWindow);

		String results = "";
		String desc = "";
		if (currentWindow != null) {
			// Each figure is rounded to 2 decimals and joined with "; " into one line, in the
			// order Uwdn, Fg, gvi, g┬ and g┬p.
			results += "Uwdn= " + DMath.roundf(currentWindow.getUwdn(true), 2) + " W/m\u00B2.\u00B0C; ";

			// Get Fg
			double fg = currentWindow.getFg();
			results += "Fg= " + DMath.roundf(fg, 2) + "; ";

			// Get gvi
			double gvi = currentWindow.getGvi();
			results += "gvi= " + DMath.roundf(gvi, 2) + "; ";

			// Get g⊥
			double gt = currentWindow.getGt(true);
			results += "g┬= " + DMath.roundf(gt, 2) + "; ";

			// Get g⊥p
			double gtp = currentWindow.getGtp(true);
			results += "g┬p= " + DMath.roundf(gtp, 2);

			desc = Globals.coreWorker.getDescription(currentWindow, false);
		}
		tWindow.setResults(results);
		tWindow.setDescription(desc);
		tWindow.setWindowProtection(currentWindow);

		// Every refresh, including the one run just by selecting a row in setCurrentWindow, raises
		// the dirty flag.
		mChanged = true;
	}

	public void solarProtectionChanged() {
		// Public entry point that refreshes the results and redraws the table.
		updateWindowData();
		tWindow.dataChanged();
		mChanged = true;
	}

	void permeabilityComboChanged(Integer aPos) {

		if (currentWindow != null) {
			// The combo position is passed to fromValue unchanged, and a position with no match is
			// ignored.
			FrameAirPermeabilityEn aperm = FrameAirPermeabilityEn.fromValue(aPos);
			if (aperm != null)
				currentWindow.setFrameAirPermeability(aperm);
			updateWindowData();
			mChanged = true;
		}
		tWindow.packColumns(false);

	}

	void intervWindowChecked(boolean aChecked) {
		if (currentWindow != null) {
			currentWindow.setWindowChanged(aChecked);
			updateWindowData();
			tWindow.dataChanged();
			mChanged = true;
		}
	}

	void moveWindowUp() {
		if (currentWindow != null) {
			int index = winLst.indexOf(currentWindow);
			// The first row cannot move up. From index 2 the window is removed and reinserted at
			// 1, and the view then selects 0-based row 1.
			if (index > 0) {
				winLst.remove(index);
				winLst.add(index - 1, currentWindow);
				tWindow.dataChanged();
				tWindow.selectWindow(index - 1);
				mChanged = true;
			}
		}
	}

	void moveWindowDown() {
		if (currentWindow != null) {
			int index = winLst.indexOf(currentWindow);
			if (index < winLst.size() && index != -1) {
				winLst.remove(index);
				// After the removal the list is one shorter. Moving index 1 of four windows leaves
				// three, and 1 < 3 so it goes in at index 2. The last window, at index 3, fails
				// the test and is put back at index 3.
				if (index < winLst.size()) {
					winLst.add(index + 1, currentWindow);
				} else {
					winLst.add(index, currentWindow);
				}

				tWindow.dataChanged();
				tWindow.selectWindow(index + 1);
				mChanged = true;
			}

		}
	}

	void northQuadChecked(boolean checked) {
		if (currentWindow != null) {
			currentWindow.setNorthQuadrant(checked);
			// Switching the north-quadrant flag can bring the window under the north shading rule,
			// so validity is checked before the refresh.
			checkSimplifiedShadingIsValid();
			updateWindowData();
			tWindow.dataChanged();
			mChanged = true;
		}
	}

	void isSimulateNorthChecked(boolean aChecked) {
		if (currentWindow != null) {
			currentWindow.setEmulateNorthOrientation(aChecked);
			updateWindowData();
			mChanged = true;
		}
	}

	void isConvertUValueChecked(boolean aChecked) {
		if (currentWindow != null) {
			currentWindow.setConvertExternalU(aChecked);
			updateWindowData();
			tWindow.dataChanged();
			mChanged = true;
		}
	}

	void closeWindowAction() {
		// Check for errors
		for (Window wind : winLst) {

			// Row numbers in the messages are 1-based, to match the table labels.
			int itemN = winLst.indexOf(wind) + 1;

			// Designation
			if (wind.getName().trim().isEmpty()) {
				String mesg = "A designação do vão nº " + itemN + " não é válida.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				return;
			}

			// Area
			if (wind.getSingleArea(true) <= 0) {
				String mesg = "A área do vão nº " + itemN + " necessita de ser superior a 0.";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				return;
			}

			// Solution
			if (wind.getSolution() == null) {
				String mesg = "A solução de caixilho/vidro do vão nº " + itemN
						+ " não está definida. Necessita de especificar uma solução válida..";
				GUIAux.showWarningMessage(tWindow.shell, "Erro", mesg);
				return;
			}
		}

		Unit frac = Globals.coreWorker.getCurrentUnit();
		// Passing the checks ends the edit session, so the backup reference is dropped and the
		// view's summer-equals-winter and simplified-shading choices are stored on the unit.
		frac.m_windowBackLst = null;

		frac.mWindowShadingSummerEqualWinter = tWindow.m_summerEqualWinter;
		frac.mSimplifiedWindowShading = tWindow.m_isSimplifiedShading;

		Globals.coreWorker.setProjectChanged();

		// The shared ventilation kernel is reset once the edited windows are committed.
		VentilationEN15242.kernel.reset();
		// isFromWClose is cleared before the shell closes, on this path and in cancelWindowAction.
		tWindow.isFromWClose = false;
		tWindow.shell.close();
	}

	void cancelWindowAction() {
		final Unit unit = Globals.coreWorker.getCurrentUnit();
		// The unit gets back the clones taken in the constructor, so windows added, removed or
		// edited in this session are replaced by their earlier copies.
		unit.setWindowLst(backupWinLst);
		tWindow.isFromWClose = false;
		tWindow.shell.close();

		unit.m_windowBackLst = null;
	}

	void setWindowElementsDataEqualToCurrent(List<String> windowNumbers, int type) {
		// Copying needs a source, so nothing happens while no window is selected.
		if (currentWindow == null)
			return;

		// The current window is skipped by identity even if its own number is in the selection.
		List<Window> windowLst = windowSelection(windowNumbers);
		for (Window win : windowLst) {
			if (currentWindow == win)
				continue;
			// Type 1 copies the shading list with each element cloned, 2 the blind-box
			// permeability, 3 the opening type and 4 the frame air permeability. Any other type
			// copies nothing but still refreshes and marks the project changed.
			if (type == 1) {
				try {
					List<Window.ShadingEl> nshadingLst = new ArrayList<Window.ShadingEl>();
					for (Window.ShadingEl item : currentWindow.getShadingLst())
						nshadingLst.add(item.clone());
					win.setShadingLst(nshadingLst);
				} catch (CloneNotSupportedException e) {
				}
			} else if (type == 2) {
				win.setBlindBoxPerm(currentWindow.getBlindBoxPerm());
			} else if (type == 3) {
				win.setOpening(currentWindow.getOpening());
			} else if (type == 4) {
				win.setFrameAirPermeability(currentWindow.getFrameAirPermeability());
			}

		}

		updateWindowData();
		Globals.coreWorker.setProjectChanged();
		tWindow.dataChanged();
		mChanged = true;

	}

	void setWindowElementsOpeningType(List<String> windowNumbers, OpeningTypeEn opentype) {

		// Applies to every selected window whether or not one is current, including the current
		// window itself.
		List<Window> windowLst = windowSelection(windowNumbers);
		for (Window win : windowLst)
			win.setOpening(opentype);

		updateWindowData();
		tWindow.dataChanged();
		mChanged = true;

		// Project Change
		Globals.coreWorker.setProjectChanged();
	}

	/**
	 * Applies the new unit frame air permeability to a selected list of windows.
	 * 
	 * @param windowNumbers User selection
	 * @param airPermeability New air permeability
	 */
	void setWindowElementsFrameAirPermeabilityType(List<String> windowNumbers, FrameAirPermeabilityEn airPermeability) {
		
		// Unlike the opening-type variant, this does not call updateWindowData, so the results
		// line is not refreshed here.
		List<Window> windowLst = windowSelection(windowNumbers);
		for (Window win : windowLst)
			win.setFrameAirPermeability(airPermeability);
		
		Globals.coreWorker.setProjectChanged();
		tWindow.dataChanged();
		mChanged = true;

	}

	private List<Window> windowSelection(List<String> winNumbers) {
		// Maps 1-based row labels to windows, skipping text that is not a number and numbers out
		// of range. With three windows, ["1", "x", "9"] gives only the first window, and a
		// repeated label adds the same window twice.
		List<Window> winlst = new ArrayList<Window>();
		for (String itemNumber : winNumbers) {
			try {
				int number = Integer.parseInt(itemNumber);
				if (--number >= 0 && number < winLst.size()) {
					Window itemsel = winLst.get(number);
					winlst.add(itemsel);
				}
			} catch (NumberFormatException nfe) {
			}
		}
		return winlst;
	}

	public boolean allSummerShadingsEqualToWinter() {
		// Simplified windows compare the winter and summer levels, and angle-based windows compare
		// all four angle pairs with DMath.areEqual. An empty list counts as equal.
		for (Window window : winLst) {
			if (window.isSimplifiedShadings()) {
				if (window.getExBuildWinShading() != window.getExBuildSumShading())
					return false;
			} else {
				if (!(DMath.areEqual(window.mWinterAlpha0, window.mSummerAlpha0)
						&& DMath.areEqual(window.mWinterBetaE, window.mSummerBetaE)
						&& DMath.areEqual(window.mWinterBetaD, window.mSummerBetaD) && DMath.areEqual(
						window.mWinterAlphaH, window.mSummerAlphaH)))
					return false;
			}
		}
		return true;
	}

	public void setAllSummerShadingsEqualToWinter() {
		// Each window is flagged and gets its winter values copied to summer by the same
		// simplified-or-angle split. This neither refreshes the view nor sets mChanged.
		for (Window window : winLst) {
			window.setSummerShadingEqualWinter(true);
			if (window.isSimplifiedShadings()) {
				window.setExBuildSumShading(window.getExBuildWinShading());
			} else {
				window.mSummerAlpha0 = window.mWinterAlpha0;
				window.mSummerBetaE = window.mWinterBetaE;
				window.mSummerBetaD = window.mWinterBetaD;
				window.mSummerAlphaH = window.mWinterAlphaH;
			}
		}
	}
	
	public void checkSimplifiedShadingIsValid() {
		// Applies only when the selected window uses simplified shading, lies in the north
		// quadrant according to WindowData, and the project has
		// mSimplifiedNorthShadingsAlwaysWithout set. In that case both levels are forced to
		// WITHOUT_SHADING.
		if (currentWindow != null && currentWindow.isSimplifiedShadings() && WindowData.isWindowInNorthQuadrant(currentWindow)) {
			final Project project = m_unit.getProject();
			if (project != null && project.mSimplifiedNorthShadingsAlwaysWithout) {
				boolean shadingChanged = false;
				
				if (currentWindow.getExBuildWinShading() != ExistingShadingEn.WITHOUT_SHADING) {
					currentWindow.setExBuildWinShading(ExistingShadingEn.WITHOUT_SHADING);
					shadingChanged = true;
				}
	
				if (currentWindow.getExBuildSumShading() != ExistingShadingEn.WITHOUT_SHADING) {
					currentWindow.setExBuildSumShading(ExistingShadingEn.WITHOUT_SHADING);
					shadingChanged = true;
				}
				
				// The warning appears only if a level actually changed, so calling this again on a
				// window that is already valid shows nothing.
				if (shadingChanged) {
					GUIAux.showWarningMessage(tWindow.shell, "Sombreamento", "O sombreamento do vão foi alterado");
				}
			}
		}
	}

}
