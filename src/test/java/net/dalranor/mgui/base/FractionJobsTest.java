/*
 * Exercises the main window's fraction handlers: adding fractions through the count window,
 * refusing a bad count, copying, removing, switching the current fraction, and windows that must
 * leave data untouched when cancelled or closed. Every test gets a fresh project with one fraction
 * from start(), so counts are compared with the size just before the action. Window actions and
 * message-box answers are queued before the blocking handler call.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Processo menu: new and copied fractions. */
class FractionJobsTest {

	@BeforeEach
	void setUp() throws Exception {
		start();
	}

	/** Processo > Nova fração, with the count typed in its window. */
	private static void addFractions(String count) throws Exception {
		// The count is typed into the window's first text field; the action is queued before the
		// handler that opens the window.
		whenOpened(t -> t.equals("Criar fracções"), s -> {
			type(all(s, Text.class).get(0), count);
			click(button(s, "Aceitar"));
		});
		call(main, "newFractionMIA");
	}

	@Test
	void newFractionsAreAdded() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		int before = project.getUnitLst().size();
		addFractions("2");
		assertEquals(before + 2, project.getUnitLst().size());
	}

	@Test
	void nonNumericCountIsRefused() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		int before = project.getUnitLst().size();
		boolean[] stayedOpen = { false };
		whenOpened(t -> t.equals("Criar fracções"), s -> {
			type(all(s, Text.class).get(0), "dois");
			// The OK answers the message box refusing the non-numeric count; the window then stays
			// open and Cancelar leaves the fraction count unchanged.
			answer(SWT.OK);
			click(button(s, "Aceitar"));
			stayedOpen[0] = !s.isDisposed();
			click(button(s, "Cancelar"));
		});
		call(main, "newFractionMIA");
		assertTrue(stayedOpen[0]);
		assertEquals(before, project.getUnitLst().size());
	}

	@Test
	void fractionIsCopiedUnderNewName() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		whenOpened(t -> t.equals("Nome da Fracção"), s -> {
			type(all(s, Text.class).get(0), "Cópia A");
			click(button(s, "Aceitar"));
		});
		call(main, "projCopyUnitMIA");
		assertNotNull(project.getFractionByName("Cópia A"));
	}

	@Test
	void selectedFractionIsRemoved() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		addFractions("1");
		int before = project.getUnitLst().size();
		// The fraction just added is the last one and becomes the current fraction.
		selectFraction(project.getUnitLst().get(before - 1).getName());
		// a services fraction: its results panel labels the Nvc/Nv row "Ren,cs"
		Combo type = (Combo) field(main, "fractionTypeCombo");
		type.select(type.indexOf(UnitTypeEn.ESSC.toSimpleName()));
		// The OK is queued before the type change because the change raises a message box; the YES
		// then answers the removal prompt.
		answer(SWT.OK);
		type.notifyListeners(SWT.Selection, new Event());
		answer(SWT.YES);
		call(main, "removeFractionMIA");
		assertEquals(before - 1, project.getUnitLst().size());
		// the remaining dwelling is the one shown
		Unit current = Globals.coreWorker.getCurrentUnit();
		assertTrue(project.getUnitLst().contains(current));
		assertEquals(current.getName(), ((Combo) field(main, "fractionCombo")).getText());
		assertEquals("Nvc/Nv", ((Label) field(main, "lblNvcnv")).getText());
		assertTrue(((Label) field(main, "nvcLimitLabel")).getVisible());
	}

	@Test
	void fractionComboSwitchesToTheChosenFraction() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		addFractions("2");
		selectFraction(project.getUnitLst().get(0).getName());
		Combo combo = (Combo) field(main, "fractionCombo");
		// After adding two fractions the project has three, so index 2 is the last one.
		String last = project.getUnitLst().get(2).getName();
		combo.select(combo.indexOf(last));
		// A selection made from code fires no event, so Selection is sent by hand as the user's
		// choice would.
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals(last, Globals.coreWorker.getCurrentUnit().getName());
		assertEquals(last, combo.getText());
	}

	@Test
	void cancelledGeometryKeepsTheFloorCounts() throws Exception {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		int floors = unit.getNumberFloors();
		whenOpened(t -> t.equals("Espaços da fração"), s -> {
			// Example: with 1 floor the field gets 3, a ventilation count of 7 is turned on, and
			// Cancelar must leave 1 floor and no count of the fraction's own.
			type(textAfter(s, "Nº de pisos da fracção"), Integer.toString(floors + 2));
			click(button(s, "Nº de pisos para o cálculo da ventilação"));
			type(textAfter(s, "Nº de pisos onde se situa"), "7");
			click(button(s, "Cancelar"));
		});
		call(main, "defineAreaBtnClicked");
		assertEquals(floors, unit.getNumberFloors());
		// still "as the building": no count of its own
		assertEquals(-1, unit.mNumberFloorsBody);
	}

	@Test
	void descriptionWindowClosedWithoutAcceptKeepsTheDescription() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		String before = project.getDescription();
		// the window has no title
		whenOpened(s -> {
			// the description combo: the second of the window
			Combo desc = all(s, Combo.class).get(1);
			// The index not selected now is chosen (1 if 0 is selected, else 0), so the
			// description surely changes.
			desc.select(desc.getSelectionIndex() == 0 ? 1 : 0);
			desc.notifyListeners(SWT.Selection, new Event());
			// The change applies while the window is open, so closing it without Aceitar must
			// restore the earlier description.
			assertNotEquals(before, project.getDescription());
			// the title bar's close button
			s.close();
		});
		call(main, "editBuildingDescriptionBtnClicked");
		assertEquals(before, project.getDescription());
	}

	@Test
	void inertiaChoiceOpensWithNoClassChosenYet() throws Exception {
		Inertia inertia = Globals.coreWorker.getCurrentUnit().getInertia();
		inertia.m_userDefined = true;
		// A user-defined inertia with no class yet; accepting the window unchanged must store
		// WEAK, the class it shows first.
		inertia.setHardInertia(null);
		// the window has no title; it shows the first class
		whenOpened(t -> t.isEmpty(), s -> click(button(s, "Aceitar")));
		// The window is opened directly rather than through call, so no watchdog runs; the Aceitar
		// action is still queued first because open blocks.
		new InertiaDecisionWindow(main).open(inertia);
		assertEquals(InertiaEn.WEAK, inertia.getHardInertia());
	}
}
