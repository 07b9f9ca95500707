package net.dalranor.mcore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

/**
 * Calculation model of a unit and the image files of the fraction documents.
 */
public class AddonsKernel {

	/**
	 * Result of an image operation; size, width and height are filled by getImageInfo only.
	 */
	public static class ImagesResponse {
		public boolean allFound = true;
		public boolean allResized = true;
		/** File size in bytes, negative when the file is missing or not an image. */
		public long size = 0;
		public int width = 0;
		public int height = 0;
	}

	/**
	 * The calculation model in force at the project's process date: each model applies from the
	 * first day of the month it is named after. Existing buildings take the date 1 August 2021
	 * that the main window sets for them, whatever date they hold. Without a unit: eJUL_2021.
	 */
	public static CalculationModelEn getCalculationMethod(Unit aUnit) {
		if (aUnit == null || aUnit.getProject() == null)
			return CalculationModelEn.eJUL_2021;
		Project project = aUnit.getProject();
		Date date = project.getProcessDate();
		// Months count from 0: (2021, 7, 1) is 1 August 2021, which falls in eJUL_2021.
		if (project.getProcessType() == ProcessTypeEn.EXISTENT)
			date = new GregorianCalendar(2021, 7, 1).getTime();

		// Newest start first, so the first start not after the date wins. A date of exactly 1
		// September 2021 at midnight is already eSEP_2021.
		if (!date.before(new GregorianCalendar(2021, 8, 1).getTime()))
			return CalculationModelEn.eSEP_2021;
		if (!date.before(new GregorianCalendar(2021, 6, 1).getTime()))
			return CalculationModelEn.eJUL_2021;
		if (!date.before(new GregorianCalendar(2021, 0, 1).getTime()))
			return CalculationModelEn.eNZEB;
		if (!date.before(new GregorianCalendar(2016, 11, 1).getTime()))
			return CalculationModelEn.eDEC_2016;
		if (!date.before(new GregorianCalendar(2016, 0, 1).getTime()))
			return CalculationModelEn.eJAN_2016;
		return CalculationModelEn.eDEC_2013;
	}

	/**
	 * File size and pixel size of an image; size is -1 when it can't be read.
	 */
	public static ImagesResponse getImageInfo(String aPath) {
		ImagesResponse response = new ImagesResponse();
		try {
			File file = new File(aPath);
			// ImageIO.read throws for a missing file and returns null when no reader knows the
			// format; getWidth then throws, so both cases end at size -1.
			BufferedImage image = ImageIO.read(file);
			response.size = file.length();
			response.width = image.getWidth();
			response.height = image.getHeight();
		} catch (Exception e) {
			response.allFound = false;
			response.size = -1;
		}
		return response;
	}

	/**
	 * Shrinks each image file to fit width x height (ProjectAux.resizeImage) and gathers whether
	 * all were found and all resized.
	 */
	public static ImagesResponse resizeImages(List<String> aPaths, int aWidth, int aHeight) {
		ImagesResponse response = new ImagesResponse();
		// Both flags start true and can only fall, so an empty list reports all found and all
		// resized.
		for (String path : aPaths) {
			ImagesResponse one = ProjectAux.resizeImage(path, aWidth, aHeight);
			if (!one.allFound)
				response.allFound = false;
			if (!one.allResized)
				response.allResized = false;
		}
		return response;
	}
}
