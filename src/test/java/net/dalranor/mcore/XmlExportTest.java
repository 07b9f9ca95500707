/*
 * Exports the certificate XML of a dwelling with XmlExporterReh and of a services unit with
 * XmlExporterRecs through the export helper. Each test then checks the error flag, the message and
 * parts of the written file. Visit hours typed with a trailing separator must come out as HH:MM. A
 * description one character over DESCRIPTION_MAX_SIZE must set m_hasErrors, with a message that
 * names the limit.
 */
package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.Unit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Certificate XML, written and validated against the schemas of PROGRAM_PATH/base. */
class XmlExportTest {

	/**
	 * exportToFile sets up the export and run carries it out; the tests read m_hasErrors and
	 * m_exportMessage only after run has filled them. NullProgressMonitor discards progress
	 * reports.
	 */
	private static XmlExporterBase export(XmlExporterBase aExporter, Unit aUnit, Path aFile) throws Exception {
		aExporter.exportToFile(aUnit, aFile.toString(), null);
		aExporter.run(new NullProgressMonitor());
		return aExporter;
	}

	@Test
	void dwellingCertificateIsValid(@TempDir Path dir) throws Exception {
		Unit unit = TestProjects.dwelling();
		XmlExporterBase exp = export(new XmlExporterReh(), unit, dir.resolve("reh.xml"));
		// The message is used as the assertion text, so a failed validation shows its reason.
		assertFalse(exp.m_hasErrors, exp.m_exportMessage);
		assertEquals("A exportação para xml foi efectuada sem erros.", exp.m_exportMessage);
		assertTrue(Files.readString(dir.resolve("reh.xml")).contains("<NumFraccao>Fracção 1</NumFraccao>"));
	}

	@Test
	void servicesCertificateIsValid(@TempDir Path dir) throws Exception {
		Unit unit = TestProjects.services();
		XmlExporterBase exp = export(new XmlExporterRecs(), unit, dir.resolve("recs.xml"));
		assertFalse(exp.m_hasErrors, exp.m_exportMessage);
		// startsWith is used rather than equals, because the services message may carry more text
		// after the success line.
		assertTrue(exp.m_exportMessage.startsWith("A exportação para xml foi efectuada sem erros."));
		assertTrue(Files.readString(dir.resolve("recs.xml")).contains("<CaractEdifFraccaoServicos>"));
	}

	@Test
	void visitHourWithTrailingSeparatorIsExported(@TempDir Path dir) throws Exception {
		// Both unit kinds go through the same steps; the exporter is chosen from the unit type,
		// with ESSC going to XmlExporterRecs.
		for (Unit unit : new Unit[] {TestProjects.dwelling(), TestProjects.services()}) {
			unit.getProject().setRehContextType(REHContextTypeEn.CERT);
			unit.getProject().setSurveyDateAndHourEqual(false);
			// "9." must come out as 09:00 and "11:" as 11:00: missing minutes become 00 and a
			// one-digit hour is padded to two digits.
			unit.setVar("horaInicioVisita", "9.");
			unit.setVar("horaFimVisita", "11:");
			Path file = dir.resolve(unit.getName() + ".xml");
			export(unit.getUnitType() == UnitTypeEn.ESSC ? new XmlExporterRecs() : new XmlExporterReh(), unit, file);
			String xml = Files.readString(file);
			assertTrue(xml.contains("<HoraInicio>09:00</HoraInicio>"), unit.getName());
			assertTrue(xml.contains("<HoraFim>11:00</HoraFim>"), unit.getName());
		}
	}

	@Test
	void tooLongDescriptionIsNamedToTheUser(@TempDir Path dir) throws Exception {
		Unit unit = TestProjects.dwelling();
		// DESCRIPTION_MAX_SIZE + 1 is the shortest length over the limit.
		unit.setDescription("x".repeat(CoreWorker.DESCRIPTION_MAX_SIZE + 1));
		XmlExporterBase exp = export(new XmlExporterReh(), unit, dir.resolve("reh.xml"));
		assertTrue(exp.m_hasErrors);
		assertEquals("Erro\n\nA descrição da fracção possui um número de caracteres superior ao máximo permitido de "
				+ CoreWorker.DESCRIPTION_MAX_SIZE, exp.m_exportMessage);
	}
}
