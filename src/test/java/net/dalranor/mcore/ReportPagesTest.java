/*
 * Loads a sample project, reads a page template from the program folder's base directory, expands
 * it through the core worker's text engine, and checks that the page shows the fraction's name and
 * the calculator's own results. The page helper fails any test whose expansion printed the error
 * marker. The num helper formats a value the way the page prints it, so page and calculator values
 * can be compared as strings. The last test expands a window solution's description for a solution
 * whose second bay is given only by a gap value.
 */
package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.utils.DMath;

import org.junit.jupiter.api.Test;

/**
 * Sheet pages of PROGRAM_PATH/base as the text window builds them (CoreWorker.getText of the
 * page, no object): they hold the fraction's computed values.
 */
class ReportPagesTest {

	@Test
	void dwellingHeatingSheet() throws Exception {
		TestProjects.dwelling();
		String page = page("reh/fc_e.html");
		ProjectCalculator calc = Globals.coreWorker.projectCalculator;
		assertTrue(page.contains("Fracção 1"));
		// Wrapping the value in > and < means it must be a whole cell text, not part of a longer
		// number; the page itself is the failure message.
		assertTrue(page.contains(">" + num(calc.getSheetE().getNic()) + "<"), page);
		assertTrue(page.contains(">" + num(calc.getSheetE().getNi()) + "<"), page);
	}

	@Test
	void servicesResultsSheet() throws Exception {
		TestProjects.services();
		String page = page("recs/f_resultados.html");
		BaseCalculations calc = Globals.coreWorker.projectCalculator.getRecsResults();
		assertTrue(page.contains("Loja 1"));
		assertTrue(page.contains(">" + num(calc.getIEEs()) + "<"), page);
		// The bold class is derived from R by the same getClasse the page uses, so both sides
		// agree on the mapping.
		assertTrue(page.contains("<b>" + BaseCalculations.getClasse(calc.getR()) + "</b>"), page);
	}

	private static String page(String aName) throws Exception {
		File file = new File(Globals.pref.getStringPreference("PROGRAM_PATH", "") + "/base/" + aName);
		// The raw template is expanded with a null object and the false flag, as the text window
		// does for a sheet page.
		String page = Globals.coreWorker.getText(Files.readString(file.toPath()), null, false);
		assertFalse(page.contains("Erro no texto"), page);
		return page;
	}

	/** The value as the pages print it (rounded to 2 places, as a script number). */
	private static String num(double aValue) {
		// Example: 12.3456 rounds to 12.35; a value of 12.50 becomes 12.5 through
		// stripTrailingZeros, and toPlainString keeps 100 from printing as 1E+2.
		return BigDecimal.valueOf(DMath.roundf(aValue, 2)).stripTrailingZeros().toPlainString();
	}

	@Test
	void windowSolutionWithABayNotYetChosen() throws Exception {
		TestProjects.init();
		WindowSolution sol = new WindowSolution();
		sol.addWindowSolution(new WindowSolutionItem());
		// The second entry has no item, only 0.05, which the description is expected to show as a
		// 5cm air gap between bays.
		sol.addWindowSolution(null, 0.05);
		// the solution's own description lists its bays
		String text = Globals.coreWorker.getDescription(sol, false);
		assertFalse(text.contains("Erro no texto"), text);
		assertTrue(text.contains("caixa de ar entre vãos com 5cm"), text);
	}
}
