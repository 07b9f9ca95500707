/*
 * Checks the report output: the text window's pages for chosen menu items, and the pdf files
 * written by the exports. show opens a TextWindow on a menu list read by reflection from the main
 * window. A timer callback, set up beforehand, copies the built pages out of the window's private
 * field and then closes it. The pdf tests check the %PDF header and run the external pdftotext
 * tool on the file to inspect its text and word boxes.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalranor.mbdata.Globals;
import net.dalranor.utils.DMath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Resultados menus (text window) and the pdf exports of the report pages. */
class ReportJobsTest {

	@BeforeEach
	void setUp() throws Exception {
		start();
	}

	/** Opens the menu item in the text window, as menuActionMade does; the pages it built. */
	@SuppressWarnings("unchecked")
	private static List<String> show(String aMenus, String aItem) throws Exception {
		// Filled by the timer callback while the window is open, and returned once open comes
		// back.
		List<String> pages = new ArrayList<>();
		TextWindow win = new TextWindow(main);
		// The 500 ms delay gives the window time to build its pages before the field is read;
		// reflection's checked exceptions are rethrown unchecked because the Runnable cannot throw
		// them.
		whenOpened(s -> display.timerExec(500, () -> {
			try {
				pages.addAll((List<String>) field(win, "mTextFinalPages"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			click(button(s, "Fechar"));
		}));
		win.open((List<ThermMainWindow.VirtualMenuItem>) field(main, aMenus), aItem);
		return pages;
	}

	@Test
	void resultsMenusShowTheFractionsPages() throws Exception {
		String unit = Globals.coreWorker.getCurrentUnit().getName();
		List<String> memory = show("mDescriptiveMenus", "Caderno Completo");
		// Runs between the two show calls, so the sheet pages are built after the unit results are
		// refreshed, while the descriptive pages are built before.
		call(main, "updateUnitResults");
		List<String> sheets = show("mSheetMenus", "Caderno Completo");
		assertEquals(12, memory.size());
		assertEquals(8, sheets.size());
		for (List<String> pages : List.of(memory, sheets))
			for (String page : pages)
				assertFalse(page.contains("Erro no texto"), page);
		for (String page : sheets)
			assertTrue(page.contains("<h1>") && page.contains(unit), page);
	}

	@Test
	void reportBookIsWrittenAsPdf(@TempDir Path dir) throws Exception {
		File pdf = dir.resolve("caderno.pdf").toFile();
		chooseFile(pdf.getPath(), true);
		call(main, "calculationsExportProject");
		// Only the first five bytes are decoded; a pdf file starts with "%PDF".
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), 0, 5).startsWith("%PDF"));
		// Folha B's rows print what they name; γ and η come out in the shipped fonts
		Process p = new ProcessBuilder("pdftotext", "-raw", pdf.getPath(), "-").start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
		double riap = Globals.coreWorker.projectCalculator.getSheetB().getRiAP();
		// riap is rounded to 2 places and written without trailing zeros, so 12.50 gives "12.5"
		// and 30.00 gives "30", matching the number printed beside the row label.
		assertTrue(text.contains("Rph,i × Ap × Pd (m³/h) " + BigDecimal.valueOf(DMath.roundf(riap, 2)).stripTrailingZeros().toPlainString()), text);
		assertTrue(text.contains("γi") && text.contains("ηv"), text);
		// every word of every table lies within the page: A4, 595 pt wide, less the 8 mm right inset
		p = new ProcessBuilder("pdftotext", "-bbox", pdf.getPath(), "-").start();
		// Each match captures the xMax of a word box in the -bbox output and the word itself,
		// which is used as the failure message.
		Matcher words = Pattern.compile("xMax=\"([0-9.]+)\" yMax=\"[0-9.]+\">([^<]*)").matcher(new String(p.getInputStream().readAllBytes(), "UTF-8"));
		int count = 0;
		for (; words.find(); count++)
			assertTrue(Double.parseDouble(words.group(1)) <= 595 - 8 / 25.4 * 72, words.group(2));
		// More than 100 matches shows the regex found real words, so the loop above did not pass
		// with nothing to check.
		assertTrue(count > 100);
	}

	@Test
	@SuppressWarnings("unchecked")
	void textWindowExportsItsPagesAsPdf(@TempDir Path dir) throws Exception {
		File pdf = dir.resolve("folhas.pdf").toFile();
		TextWindow win = new TextWindow(main);
		whenOpened(s -> display.timerExec(500, () -> {
			chooseFile(pdf.getPath(), true);
			click(button(s, "Exportar"));
			click(button(s, "Fechar"));
		}));
		call(main, "updateUnitResults");
		win.open((List<ThermMainWindow.VirtualMenuItem>) field(main, "mSheetMenus"), "Folha E");
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), 0, 5).startsWith("%PDF"));
	}

	@Test
	void pageLeavesTheUsersOwnDataFileAlone(@TempDir Path home) throws Exception {
		Path own = home.resolve("data.html");
		Files.writeString(own, "notas");
		String userHome = System.getProperty("user.home");
		// user.home is pointed at the temporary folder for the duration of show and restored in
		// finally even if show fails; afterwards the file there must still read "notas".
		System.setProperty("user.home", home.toString());
		try {
			show("mDescriptiveMenus", "Descrição do edifício");
		} finally {
			System.setProperty("user.home", userHome);
		}
		assertEquals("notas", Files.readString(own));
	}
}
