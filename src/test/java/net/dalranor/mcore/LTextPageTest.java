/*
 * Checks the template engine the way the program calls it. In a template, (%= … %) inserts a value
 * and (% … %) runs script, such as a loop over _fraccao.listaEnvolventes. A failing script ends
 * the page with an error message after the text already produced. Each test first builds a project
 * through TestProjects so that names such as _fraccao have values.
 */
package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The template engine as the program calls it (CoreWorker.getText / getDescription); under Xvfb. */
class LTextPageTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestProjects.init();
	}

	@Test
	void textExpressionsAndLoopOverTheFractionsEnvelope() throws Exception {
		TestProjects.dwelling();
		String page = Globals.coreWorker.getText("<p>(%= _fraccao.nome %):(% for (i in _fraccao.listaEnvolventes) { %)"
				+ " (%= _fraccao.listaEnvolventes[i].nome %);(% } %)</p>", null);
		// Each of the dwelling's six envelope elements adds " name;" in list order after "Fracção
		// 1:".
		assertEquals("<p>Fracção 1: Parede S; Parede N; Parede E; Parede W; Cobertura; Pavimento;</p>", page);
	}

	@Test
	void solutionDescriptionListsItsMaterials() throws Exception {
		TestProjects.newProject("PORTO");
		SurroundingSolution sol = new SurroundingSolution();
		// Rt in the expected text is thickness divided by conductivity: 0.02 / 0.1 = 0.2 and 0.11
		// / 0.1 = 1.1. Reboco's unit value "-" gets no "de … cm" part, which leaves the double
		// space.
		sol.addMaterial(material("Reboco", "-", 0.02));
		sol.addMaterial(material("Tijolo furado", "11", 0.11));
		// the solution's own template: "(%= mat.codigoUnidade } %)" closes the if block around it
		String desc = Globals.coreWorker.getDescription(sol, false);
		assertEquals("Reboco  (Rt=0.2m².°C/W) com espessura de 2 cm; "
				+ "Tijolo furado de 11 cm (Rt=1.1m².°C/W) com espessura de 11 cm; ", desc);
	}

	@Test
	void scriptErrorIsShownAfterTheTextBeforeIt() throws Exception {
		TestProjects.dwelling();
		String page = Globals.coreWorker.getText("antes (% _fraccao.semTal.nome %) depois", null, false);
		assertTrue(page.startsWith("antes \nErro no texto: "), page);
		// The error ends the page, so no text after the failing script is produced.
		assertFalse(page.contains("depois"));
	}

	/**
	 * Gives both materials the same conductivity, 0.1, and unit code cm; the id is built from the
	 * name, so the two ids differ.
	 */
	private static SurroundingMaterial material(String aName, String aValue, double aThickness) {
		SurroundingMaterial mat = new SurroundingMaterial();
		mat.setId("T_" + aName);
		mat.setName(aName);
		mat.setUnitValue(aValue);
		mat.setUnitCode("cm");
		mat.setThickness(aThickness);
		mat.setCTherm(0.1);
		return mat;
	}
}
