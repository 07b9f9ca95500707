/*
 * Drives the main window's Componentes and usage-profile handlers as a user would, then checks
 * what they left behind in the project's solutions, the shading database or the current fraction.
 * Each test queues its window actions with whenOpened before invoking the handler through call(),
 * because the handler blocks until the window it opens is closed. Any message box expected along
 * the way gets its answer queued before the click that raises it. setUp runs start() first, so
 * every test begins with a new project and a first fraction selected.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.UsageProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Componentes menu (solutions and shading of the database and of the project); usage profiles. */
class SolutionJobsTest {

	/**
	 * Read right after start(), so it belongs to the project made for this test; the assertions
	 * count what the handlers copied into it.
	 */
	ProjectSolutions solutions;

	@BeforeEach
	void setUp() throws Exception {
		start();
		solutions = Globals.coreWorker.getActiveProject().getSolutions();
	}

	/** Clicks the first solution of the first group of the tree. */
	static void selectFirstLeaf(Tree tree) {
		// Descends through first children until an item has none; for a tree whose first group
		// holds two solutions, it stops at the first solution of that group. An empty tree makes
		// getItem(0) throw.
		TreeItem item = tree.getItem(0);
		while (item.getItemCount() > 0)
			item = item.getItem(0);
		tree.setSelection(item);
		// The event carries the item, as a native selection does, so listeners reading e.item see
		// the leaf and not null.
		Event e = new Event();
		e.item = item;
		tree.notifyListeners(SWT.Selection, e);
	}

	@Test
	void windowSolutionOfTheDatabaseGoesToTheProject() throws Exception {
		whenOpened(t -> t.equals("Soluções de vãos envidraçados"), s -> {
			selectFirstLeaf(all(s, Tree.class).get(0));
			// Queued before the press so that its timer, run by the event loop of the box the copy
			// raises, answers that box while press is still inside the handler.
			answer(SWT.OK);
			press(labelWithTip(s, "Copiar solução para o projecto"));
			click(button(s, "Fechar"));
		});
		// Returns only after Fechar has closed the window; the new project is expected to hold
		// exactly the one copied solution.
		call(main, "compProjWindowSolutionsMIA");
		assertEquals(1, solutions.getWindowSolutions().size());
	}

	@Test
	void envelopeSolutionOfTheDatabaseGoesToTheProject() throws Exception {
		whenOpened(t -> t.equals("Soluções de envolventes"), s -> {
			selectFirstLeaf(all(s, Tree.class).get(0));
			answer(SWT.OK);
			press(labelWithTip(s, "Copiar solução para o projecto"));
			click(button(s, "Fechar"));
		});
		// Same path as the window solution test, but the copy is checked in the opaque-element
		// list of the project.
		call(main, "compDBEnvelopeSolutionsMIA");
		assertEquals(1, solutions.getSurroundingSolutions().size());
	}

	@Test
	void shadingDeviceIsAddedToTheDatabase() throws Exception {
		whenOpened(t -> t.equals("Protecção solar"), s -> {
			// Queued before the add label is pressed, since that press opens the device window and
			// does not return until it closes.
			whenOpened(t -> t.equals("Dispositivo sombreamento"), n -> {
				type(textAfter(n, "Nome"), "Estore de teste");
				click(button(n, "Possui cor clara"));
				// The two factor fields are found by position, as the first and third controls
				// after the check button in its parent; with the button at index 4, they are at 5
				// and 7.
				List<Control> row = Arrays.asList(button(n, "Possui cor clara").getParent().getChildren());
				int at = row.indexOf(button(n, "Possui cor clara"));
				type((org.eclipse.swt.widgets.Text) row.get(at + 1), "0.1");
				type((org.eclipse.swt.widgets.Text) row.get(at + 3), "0.08");
				click(button(n, "Adicionar"));
			});
			// the add button is the second image label under the tree
			for (Composite c : all(s, Composite.class))
				if (c.getChildren().length == 3 && Arrays.stream(c.getChildren()).allMatch(l -> l instanceof Label))
					press(c.getChildren()[1]);
			// The device is already stored in the database by the inner window, so cancelling this
			// list does not undo it.
			click(button(s, "Cancelar"));
		});
		call(main, "compDBShadingSolutionsMIA");
		// getShadingLst(null) reads the database list, so the device must have been saved there
		// and not only shown in the window.
		assertTrue(WindowsDBase.getShadingLst(null).stream().map(Shading::getName).anyMatch("Estore de teste"::equals));
	}

	@Test
	void shadingDeviceWithABadValueIsNotAdded() throws Exception {
		whenOpened(t -> t.equals("Protecção solar"), s -> {
			whenOpened(t -> t.equals("Dispositivo sombreamento"), n -> {
				type(textAfter(n, "Nome"), "Estore errado");
				click(button(n, "Possui cor clara"));
				List<Control> row = Arrays.asList(button(n, "Possui cor clara").getParent().getChildren());
				int at = row.indexOf(button(n, "Possui cor clara"));
				type((org.eclipse.swt.widgets.Text) row.get(at + 1), "0.1");
				// The letter o makes the value unreadable as a number, which is the case under
				// test.
				type((org.eclipse.swt.widgets.Text) row.get(at + 3), "0.o8");
				// the bad value is told; the device stays open, not added
				answer(SWT.OK);
				click(button(n, "Adicionar"));
				// Guarded because the window may already be gone after the add attempt, and close
				// on a disposed shell would throw.
				if (!n.isDisposed())
					n.close();
			});
			for (Composite c : all(s, Composite.class))
				if (c.getChildren().length == 3 && Arrays.stream(c.getChildren()).allMatch(l -> l instanceof Label))
					press(c.getChildren()[1]);
			click(button(s, "Cancelar"));
		});
		call(main, "compDBShadingSolutionsMIA");
		assertFalse(WindowsDBase.getShadingLst(null).stream().map(Shading::getName).anyMatch("Estore errado"::equals));
	}

	@Test
	void usageProfileOfTheDatabaseGoesToTheFraction() throws Exception {
		// The services type is chosen by the name the combo shows, so that the fraction is of the
		// type whose profiles the later window edits.
		Combo type = (Combo) field(main, "fractionTypeCombo");
		type.select(Arrays.asList(type.getItems()).indexOf(UnitTypeEn.ESSC.toSimpleName()));
		type.notifyListeners(SWT.Selection, new Event());
		Unit unit = Globals.coreWorker.getCurrentUnit();
		assertEquals(UnitTypeEn.ESSC, unit.getUnitType());
		// Counted first, so the check is for exactly one more profile whatever the fraction starts
		// with.
		int before = unit.getRecsData().mUsageProfiles.size();
		whenOpened(s -> {
			Combo profiles = all(s, Combo.class).get(0);
			// Index 1 is the second profile of the combo; the selection event makes the window
			// take it up before the insert label is pressed.
			profiles.select(1);
			profiles.notifyListeners(SWT.Selection, new Event());
			answer(SWT.OK);
			press(labelWithTip(s, "Inserir perfil da base de dados para a fracção"));
			click(button(s, "Aceitar"));
		});
		call(main, "usageProfilesMIA");
		List<UsageProfile> profiles = unit.getRecsData().mUsageProfiles;
		assertEquals(before + 1, profiles.size());
	}
}
