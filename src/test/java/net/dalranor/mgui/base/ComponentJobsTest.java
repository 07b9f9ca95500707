/*
 * Drives the dialogs of the fraction's components the way a user would. Each test first gives
 * whenOpened a title test and the steps to take in that dialog, and only then calls the main
 * window's menu action that opens it. Afterwards the test looks in the current unit for the new or
 * changed component. setUp starts the program and adds one wall solution and one window solution
 * from the database to the project, so the dialogs have solutions to offer.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Processo > Fração menu: the components of the current fraction. */
class ComponentJobsTest {

	/**
	 * The current unit of the newly started program; the menu actions act on it.
	 */
	Unit unit;

	@BeforeEach
	void setUp() throws Exception {
		start();
		unit = Globals.coreWorker.getCurrentUnit();
		// the project uses a wall and a window solution of the database
		ProjectSolutions solutions = Globals.coreWorker.getActiveProject().getSolutions();
		solutions.addSurroundingSolution(SurroundingsDBase.getSurroundingSolutionLst(null).get(0));
		WindowSolution window = new WindowSolution();
		// Wraps the database's first window solution in a project WindowSolution, which then gets
		// the id WS1.
		window.addWindowSolution(WindowsDBase.getWindowSolutionsLst(null).get(0));
		window.setId("WS1");
		solutions.addWindowSolution(window);
	}

	@Test
	void envelopeIsAdded() throws Exception {
		whenOpened(t -> t.equals("Envolventes opacas"), s -> {
			Table table = all(s, Table.class).get(0);
			// a fraction with none opens with an empty row to fill; '+' adds another
			if (table.getItemCount() == 0)
				key(table, '+');
			// The last row is the one to fill, whether it was there when the dialog opened or was
			// just added.
			int row = table.getItemCount() - 1;
			// Column 1 takes the name and columns 13 and 14 the two dimensions; 4 × 2.5 gives the
			// 10.0 area checked below.
			editCell(table, row, 1, "Parede Norte");
			editCell(table, row, 13, "4");
			editCell(table, row, 14, "2.5");
			click(button(s, "Aceitar"));
		});
		call(main, "projFracAddEnvelopeMIA");
		Surrounding wall = unit.getSurroundingLst().stream().filter(e -> e.getName().equals("Parede Norte")).findFirst().orElseThrow();
		assertEquals(10.0, wall.getArea(), 1e-9);
	}

	@Test
	void windowIsAdded() throws Exception {
		whenOpened(t -> t.equals("Vãos envidraçados"), s -> {
			Table table = all(s, Table.class).get(0);
			// a fraction with none opens with an empty row to fill; '+' adds another
			if (table.getItemCount() == 0)
				key(table, '+');
			int row = table.getItemCount() - 1;
			editCell(table, row, 1, "Janela Sala");
			// Columns 7 and 8 take the two sizes: 1.2 × 1.5 = 1.8, the single area checked below.
			editCell(table, row, 7, "1.2");
			editCell(table, row, 8, "1.5");
			click(button(s, "Aceitar"));
		});
		call(main, "newWindowMIA");
		Window window = unit.getWindows().stream().filter(w -> w.getName().equals("Janela Sala")).findFirst().orElseThrow();
		assertEquals(1.8, window.getSingleArea(true), 1e-9);
	}

	@Test
	void unheatedSpaceIsAdded() throws Exception {
		whenOpened(t -> t.equals("Espaço não útil"), s -> {
			type(textAfter(s, "Designação"), "Garagem");
			click(button(s, "Adicionar"));
		});
		call(main, "projFracAddNHPMIA");
		assertTrue(unit.getNotHeatedPlaceLst().stream().map(NHPlace::getName).anyMatch("Garagem"::equals));
	}

	@Test
	void thermalBridgeIsAdded() throws Exception {
		whenOpened(t -> t.equals("Ponte térmica linear"), s -> {
			type(textAfter(s, "Nome"), "PTL fachada");
			type(textAfter(s, "Comprimento da ponte térmica"), "12.5");
			click(button(s, "Adicionar"));
			// The dialog may close itself after Adicionar; Sair is clicked only if it is still
			// open.
			if (!s.isDisposed())
				click(button(s, "Sair"));
		});
		call(main, "projFracAddLTBMIA");
		LinearThermalBridge ltb = unit.getTLBridgeLst().stream()
				.filter(b -> b.getName().equals("PTL fachada")).findFirst().orElseThrow();
		assertEquals(12.5, ltb.getTBridgeLength(), 1e-9);
	}

	/** Clicks the component in the tree of the fraction's components. */
	static void selectComponent(String name) throws Exception {
		// setSelection replaces the selection, so a name prefix matching several items leaves the
		// last one selected. The count check fails if nothing matched.
		org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) field(main, "compPanel");
		for (org.eclipse.swt.widgets.TreeItem group : tree.getItems())
			for (org.eclipse.swt.widgets.TreeItem item : group.getItems())
				if (item.getText(0).startsWith(name))
					tree.setSelection(item);
		assertEquals(1, tree.getSelectionCount(), name);
	}

	@Test
	void componentIsEditedAndRemoved() throws Exception {
		whenOpened(t -> t.equals("Espaço não útil"), s -> {
			type(textAfter(s, "Designação"), "Arrumos");
			click(button(s, "Adicionar"));
		});
		call(main, "projFracAddNHPMIA");

		// The edit and remove actions act on the tree selection, so the component is selected
		// first.
		selectComponent("Arrumos");
		whenOpened(t -> t.equals("Espaço não útil"), s -> {
			type(textAfter(s, "Designação"), "Sótão");
			// The answer is given before the click on Aplicar, which asks a yes/no question.
			answer(SWT.YES);
			click(button(s, "Aplicar"));
		});
		call(main, "editCompMIA");
		assertTrue(unit.getNotHeatedPlaceLst().stream().map(NHPlace::getName).anyMatch("Sótão"::equals));

		selectComponent("Sótão");
		// The remove action asks for confirmation, so the answer is set before the action is
		// called.
		answer(SWT.YES);
		call(main, "remCompMIA");
		assertTrue(unit.getNotHeatedPlaceLst().isEmpty());
	}
}
