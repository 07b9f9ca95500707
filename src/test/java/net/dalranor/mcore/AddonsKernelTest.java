/*
 * Checks two helpers: choosing a calculation model from a project's process type and date, and
 * resizing picture files in place. For new buildings, each row of dates maps to one model across
 * the boundaries shown. Existing buildings and a null unit get eJUL_2021 in the cases tested. The
 * resize case uses a transparent ARGB PNG and expects a smaller image with the new size.
 */
package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs under Xvfb (a project reads the preferences, whose core makes fonts). */
class AddonsKernelTest {

	@Test
	void calculationModelFollowsProcessDate() {
		Project project = new Project();
		project.setProcessType(ProcessTypeEn.NEW);
		Unit unit = new Unit(project);
		// GregorianCalendar months count from zero. So {2021, 5, 30} is 30 June 2021, the last
		// date shown for eNZEB, and {2021, 6, 1} is 1 July, the first for eJUL_2021.
		Object[][] cases = {
				{ 2014, 5, 1, CalculationModelEn.eDEC_2013 },
				{ 2016, 0, 1, CalculationModelEn.eJAN_2016 },
				{ 2016, 11, 1, CalculationModelEn.eDEC_2016 },
				{ 2021, 0, 1, CalculationModelEn.eNZEB },
				{ 2021, 5, 30, CalculationModelEn.eNZEB },
				{ 2021, 6, 1, CalculationModelEn.eJUL_2021 },
				{ 2021, 8, 1, CalculationModelEn.eSEP_2021 },
				{ 2025, 2, 10, CalculationModelEn.eSEP_2021 } };
		for (Object[] c : cases) {
			project.setProcessDate(new GregorianCalendar((Integer) c[0], (Integer) c[1], (Integer) c[2]).getTime());
			// The date goes into the failure message, so a failing row names itself, for example
			// "2021-5-30".
			assertEquals(c[3], AddonsKernel.getCalculationMethod(unit), c[0] + "-" + c[1] + "-" + c[2]);
		}

		// existing buildings: 1 August 2021, whatever date a loaded file gave them
		project.setProcessType(ProcessTypeEn.EXISTENT);
		project.setProcessDate(new GregorianCalendar(2013, 11, 30).getTime());
		assertEquals(CalculationModelEn.eJUL_2021, AddonsKernel.getCalculationMethod(unit));

		// A null unit is accepted and gets the same model as an existing building.
		assertEquals(CalculationModelEn.eJUL_2021, AddonsKernel.getCalculationMethod(null));
	}

	@Test
	void pictureWithTransparencyIsShrunkNotLost(@TempDir Path aDir) throws Exception {
		File file = aDir.resolve("foto.png").toFile();
		// A blank, fully transparent 400 × 300 ARGB image; the 200 × 150 target keeps its 4:3
		// ratio.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB), "png", file);
		AddonsKernel.ImagesResponse res = AddonsKernel.resizeImages(List.of(file.getPath()), 200, 150);
		assertTrue(res.allFound);
		// The same path is read again, because resizeImages is expected to write the smaller image
		// over the original file.
		BufferedImage img = ImageIO.read(file);
		assertEquals(200, img.getWidth());
		assertEquals(150, img.getHeight());
	}
}
