/*
 * Drives dialogs of the main window's fraction screens through the GUI test helpers and then
 * checks the current unit's model. Each test first sets up a handler with whenOpened for the
 * window it expects. Only after that does it invoke the main window's action by name with call, so
 * the handler is ready before the window appears. Assertions then read the Unit fetched in setUp.
 * A whenOpened nested inside a handler prepares for a dialog that is opened from within the outer
 * one.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.Unit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fraction tab (geometry, inertia) and improvement measures of the current fraction. */
class ProcessJobsTest {

	Unit unit;

	@BeforeEach
	void setUp() throws Exception {
		start();
		// Read after start, so it is the current unit of the freshly started session; every test
		// compares against this same object once its dialog has closed.
		unit = Globals.coreWorker.getCurrentUnit();
	}

	@Test
	void geometryIsDefined() throws Exception {
		whenOpened(t -> t.equals("Espaços da fração"), s -> {
			type(textAfter(s, "Piso em que se situa a fracção"), "2");
			click(button(s, "Aceitar"));
		});
		call(main, "defineAreaBtnClicked");
		assertEquals(2, unit.getUnitSize().getFloorNumber());
	}

	@Test
	void inertiaElementIsAdded() throws Exception {
		whenOpened(t -> t.equals("Inercia"), s -> {
			// Clicked only when the option is not yet selected, so the dialog ends with that
			// option on whatever its starting state was.
			if (!button(s, "Dimensionamento").getSelection())
				click(button(s, "Dimensionamento"));
			whenOpened(t -> t.equals("Elemento"), e -> {
				type(textAfter(e, "Designação do elemento"), "Laje de piso");
				type(textAfter(e, "Msi real"), "150");
				type(textAfter(e, "Área"), "20");
				click(button(e, "Aceitar"));
			});
			// Pressing the control that follows the first table opens the "Elemento" dialog, whose
			// handler is set up just above.
			press(next(all(s, Table.class).get(0)));
			click(button(s, "Aceitar"));
		});
		call(main, "inertiaCalcBtnClicked");
		assertTrue(unit.getInertia().getElementLst().stream().anyMatch(e -> e.getName().equals("Laje de piso")));
	}

	@Test
	void improvementMeasureIsAdded() throws Exception {
		whenOpened(s -> {
			press(labelWithTip(s, "Criar uma nova medida de melhoria"));
			Table table = all(s, Table.class).get(0);
			// the new measure is named M1 (the list ends with the global measure)
			int row = 0;
			// Scans from row 0 for the row whose second column reads M1, with no upper bound, so
			// getItem throws and the test fails if no such row exists.
			while (!table.getItem(row).getText(1).equals("M1"))
				row++;
			editCell(table, row, 1, "Isolamento da cobertura");
			// a total typed with no quantity stays when its cell is left unchanged
			editCell(table, row, 5, "700");
			editCell(table, row, 5, null);
			assertEquals("700.0", table.getItem(row).getText(5));
			// Setting column 2 to 1 and column 4 to 500 leads to the 500.0 cost asserted below,
			// rather than the 700 typed earlier.
			editCell(table, row, 2, "1");
			editCell(table, row, 4, "500");
			click(button(s, "Aceitar"));
		});
		// the window first warns that the fraction has no spaces yet
		answer(SWT.OK);
		call(main, "projFracImprovementMeasuresMIA");
		ImprovementMeasure measure = unit.getImprovementMeasureLst().stream()
				.filter(m -> m.getDesignation().equals("Isolamento da cobertura")).findFirst().orElseThrow();
		assertEquals(500.0, measure.getMeasureCost(), 1e-9);
	}

	/** Clicks the row of the measures table. */
	private static void selectRow(Table table, int row) {
		// In SWT, setSelection fires no event of its own, so the Selection event is sent by hand
		// for the window's listeners to react to the new row.
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void currentSituationStaysFirstWhenMeasuresMove() throws Exception {
		whenOpened(s -> {
			press(labelWithTip(s, "Criar uma nova medida de melhoria"));
			Table table = all(s, Table.class).get(0);
			// the first proposed measure, right below the current situation ("-"), goes up
			selectRow(table, 1);
			press(labelWithTip(s, "Mover a medida para cima na lista"));
			assertEquals("-", table.getItem(0).getText(0));
			// the current situation goes down
			selectRow(table, 0);
			press(labelWithTip(s, "Mover a medida para baixo na lista"));
			assertEquals("-", table.getItem(0).getText(0));
			// nor can it be deleted
			answer(SWT.YES);
			press(labelWithTip(s, "Eliminar a medida de melhoria seleccionada"));
			assertEquals("-", table.getItem(0).getText(0));
			click(button(s, "Cancelar"));
		});
		answer(SWT.OK);
		call(main, "projFracImprovementMeasuresMIA");
	}

	@Test
	void cancelledMeasuresLeaveNoVirtualFractions() throws Exception {
		// Fractions are counted, including those that getUnitLst(true) returns. Duplicating a
		// measure and then cancelling must leave the same count and no measures on the unit.
		int fractions = Globals.coreWorker.getActiveProject().getUnitLst(true).size();
		whenOpened(s -> {
			press(labelWithTip(s, "Criar uma nova medida de melhoria"));
			selectRow(all(s, Table.class).get(0), 1);
			press(labelWithTip(s, "Duplicar uma medida de melhoria"));
			click(button(s, "Cancelar"));
		});
		answer(SWT.OK);
		call(main, "projFracImprovementMeasuresMIA");
		assertEquals(fractions, Globals.coreWorker.getActiveProject().getUnitLst(true).size());
		assertTrue(unit.getImprovementMeasureLst().isEmpty());
	}
}
