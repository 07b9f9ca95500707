/*
 * Round-trips projects through the .dtz file format. save writes a sample unit's project to a
 * temporary file, edit copies that zip with text in project.xml replaced, and loader prepares a
 * ProjectFileLoad for a path. Some tests run the loader fully and compare the loaded project, part
 * by part, with the one saved. Others call loadProject on an edited file to check how a newer file
 * version or an unknown municipality is handled. Every file is a fresh temporary file deleted when
 * the JVM exits.
 */
package net.dalranor.mfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.inertia.InertiaData;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;

class ProjectFileTest {

	/** Saves the unit's project as a .dtz (tests run behind the licence check). */
	private static File save(Unit aUnit) throws Exception {
		// Saving depends on maySave, so it is forced on before every save.
		Globals.coreWorker.maySave = true;
		File file = File.createTempFile("projecto", ".dtz");
		file.deleteOnExit();
		ProjectFileSave saver = new ProjectFileSave();
		saver.setParams(aUnit.getProject(), file.getPath(), false);
		saver.saveProject();
		return file;
	}

	/** The same file with a text of project.xml replaced. */
	private static File edit(File aFile, String aOld, String aNew) throws Exception {
		File out = File.createTempFile("editado", ".dtz");
		out.deleteOnExit();
		// Every entry is copied in order into the new zip; only project.xml is decoded as UTF-8,
		// replaced and re-encoded, so all other entries keep their exact bytes. replace is literal
		// and changes every occurrence; if aOld is absent the copy is unchanged and the test fails
		// later on its assertions.
		try (ZipFile zip = new ZipFile(aFile); ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(out))) {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				try (InputStream in = zip.getInputStream(entry)) {
					in.transferTo(data);
				}
				byte[] bytes = data.toByteArray();
				if (entry.getName().equals("project.xml"))
					bytes = new String(bytes, StandardCharsets.UTF_8).replace(aOld, aNew).getBytes(StandardCharsets.UTF_8);
				// The new entry takes only the name, so its size and CRC are computed afresh by
				// the output stream rather than copied.
				zout.putNextEntry(new ZipEntry(entry.getName()));
				zout.write(bytes);
			}
		}
		return out;
	}

	private static ProjectFileLoad loader(File aFile) {
		ProjectFileLoad loader = new ProjectFileLoad();
		loader.setParams(aFile.getPath(), false, false);
		return loader;
	}

	@Test
	void savedProjectOpensWithTheSameData() throws Exception {
		Unit unit = TestProjects.dwelling();
		// The name has non-ASCII letters, so finding it again after loading also checks the text
		// encoding of the saved file.
		unit.setName("Fracção Térrea");
		Surrounding roof = unit.getSurroundingByName("Cobertura");
		// Both discount lists are set on the roof so that their round-trip can be checked against
		// the loaded roof.
		roof.setToDiscountExternalSurroundings(true);
		roof.setDiscountExternalSurrLst(Arrays.asList("Parede S"));
		roof.setToDiscountInternalSurroundings(true);
		roof.setDiscountInternalSurrLst(Arrays.asList("Parede N"));
		unit.getProject().setCertificateContext(CertEmissionContextEn.REN_ON_SUBSTITUTION);

		ProjectFileLoad loader = loader(save(unit));
		// run performs the whole load with no progress display; the result is then read from
		// loadedProject and errorCode.
		loader.run(new org.eclipse.core.runtime.NullProgressMonitor());
		Project project = loader.loadedProject();
		assertEquals(ProjectFileLoad.OK, loader.errorCode);
		// The sample's municipality is saved as PORTO, the same text the unknown-municipality test
		// rewrites in project.xml.
		assertEquals("PORTO", project.getConcelho().getName());
		assertEquals(CertEmissionContextEn.REN_ON_SUBSTITUTION, project.getCertificateContext());
		assertEquals(unit.getProject().getFreguesia().getName(), project.getFreguesia().getName());
		Unit loaded = project.getFractionByName("Fracção Térrea");
		assertNotNull(loaded);
		// Doubles are compared with a 1e-9 tolerance because they pass through the text of
		// project.xml.
		assertEquals(unit.getArea(), loaded.getArea(), 1e-9);

		assertEquals(unit.getSurroundingLst().size(), loaded.getSurroundingLst().size());
		for (Surrounding surr : unit.getSurroundingLst()) {
			Surrounding other = loaded.getSurroundingByName(surr.getName());
			assertEquals(surr.getArea(), other.getArea(), 1e-9);
			// The surface name is the failure message, so a mismatch names the surface whose U
			// changed.
			assertEquals(surr.getCalculationU(), other.getCalculationU(), 1e-9, surr.getName());
		}
		Surrounding loadedRoof = loaded.getSurroundingByName("Cobertura");
		assertEquals(List.of("Parede S"), loadedRoof.getDiscountExternalSurrLst());
		assertEquals(List.of("Parede N"), loadedRoof.getDiscountInternalSurrLst());

		for (Window win : unit.getWindows()) {
			Window other = loaded.getWindowByName(win.getName());
			assertEquals(win.getArea(), other.getArea(), 1e-9);
			assertEquals(win.getOrientation(false), other.getOrientation(false));
			assertEquals(win.getWindowDepth(), other.getWindowDepth(), 1e-9);
			assertEquals(win.getUwdn(), other.getUwdn(), 1e-9);
			assertEquals(win.getGt(), other.getGt(), 1e-9);
		}
		assertEquals(unit.getTLBridgeLst().size(), loaded.getTLBridgeLst().size());
		for (LinearThermalBridge tb : unit.getTLBridgeLst()) {
			LinearThermalBridge other = loaded.getTLBridgeByName(tb.getName());
			assertEquals(tb.gettBridgeLength(), other.gettBridgeLength(), 1e-9);
			assertEquals(tb.getPsiValue(), other.getPsiValue(), 1e-9);
		}
		assertEquals(unit.getTechnicalSystemLst().size(), loaded.getTechnicalSystemLst().size());
		// Inertia is compared through its derived getInertiaLt value rather than by object
		// equality.
		assertEquals(InertiaData.getInertiaLt(unit.getInertia(), false), InertiaData.getInertiaLt(loaded.getInertia(), false), 1e-9);
	}

	@Test
	void windowShadingsKeepTheirOwnIds() throws Exception {
		Unit unit = TestProjects.dwelling();
		Window win = unit.getWindows().get(0);
		List<Shading> shadings = WindowsDBase.getShadingLst(null);
		// Two different database shadings go on the same window; the loaded list must keep both,
		// in the same order, with the ids they had before saving.
		Window.ShadingEl first = win.addShading(shadings.get(0), ColorEn.CLEAR, true, NOcclusionISO10077En.HIGH, -1);
		Window.ShadingEl second = win.addShading(shadings.get(1), ColorEn.CLEAR, true, NOcclusionISO10077En.HIGH, -1);

		ProjectFileLoad loader = loader(save(unit));
		loader.run(new org.eclipse.core.runtime.NullProgressMonitor());
		List<Window.ShadingEl> loaded = loader.loadedProject().getFractionByName(unit.getName())
				.getWindowByName(win.getName()).getShadingLst();
		assertEquals(2, loaded.size());
		assertEquals(first.getObjectNumberId(), loaded.get(0).getObjectNumberId());
		assertEquals(second.getObjectNumberId(), loaded.get(1).getObjectNumberId());
	}

	@Test
	void hotWaterHeaterMeasureKeepsItsKind() throws Exception {
		Unit unit = TestProjects.services();
		ImprovementMeasure measure = new ImprovementMeasure();
		measure.setUnitAssociated(unit);
		// Only the sub-kind RT9_1 is checked after loading, since it is what identifies the
		// measure kind.
		measure.setAssociatedWith(ImprovementAssociationMeasureEn.T9);
		measure.setAssociatedWithSub(ImprovementMeasureResumeEn.RT9_1);
		unit.addImprovementMeasure(measure);

		ProjectFileLoad loader = loader(save(unit));
		loader.run(new org.eclipse.core.runtime.NullProgressMonitor());
		Unit loaded = loader.loadedProject().getFractionByName(unit.getName());
		assertEquals(ImprovementMeasureResumeEn.RT9_1, loaded.getImprovementMeasureLst().get(0).getAssociatedWithSub());
	}

	@Test
	void newerFileVersionIsRefused() throws Exception {
		// The saved version 5.1 is rewritten as 5.2; loadProject then returns null and leaves
		// VERSION_ERROR as the error code.
		File file = edit(save(TestProjects.dwelling()), "<file_version>5.1</file_version>", "<file_version>5.2</file_version>");
		ProjectFileLoad loader = loader(file);
		assertNull(loader.loadProject(file.getPath(), false));
		assertEquals(ProjectFileLoad.VERSION_ERROR, loader.errorCode);
	}

	@Test
	void concelhoMissingFromTheDatabaseLeavesTheLocationUnset() throws Exception {
		// The municipality is replaced by a name the database lacks; the load still returns the
		// project with its one unit, but both municipality and parish stay null.
		File file = edit(save(TestProjects.dwelling()), "<concelho>PORTO</concelho>", "<concelho>ATLÂNTIDA</concelho>");
		ProjectFileLoad loader = loader(file);
		Project project = loader.loadProject(file.getPath(), false);
		assertNotNull(project);
		assertNull(project.getConcelho());
		assertNull(project.getFreguesia());
		assertEquals(1, project.getUnitLst().size());
	}
}
