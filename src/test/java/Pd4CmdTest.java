/*
 * Runs Pd4Cmd end to end. Each test writes HTML into a temporary directory, starts the converter
 * in a separate JVM with command-line arguments, and checks what it printed or the PDF it wrote.
 * PDFs are checked by searching the raw bytes for page-box and graphics-state entries, and by
 * reading words and their bounding boxes back through pdftotext.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pd4Cmd as started from the command line: each run in its own JVM, since its settings are static
 * fields. The PDFs are read back with pdftotext (poppler-utils).
 */
class Pd4CmdTest {

	/**
	 * Each test gets a fresh directory, so the shared file names out.pdf and page.html do not
	 * clash between tests.
	 */
	@TempDir
	Path dir;

	private String url;

	@BeforeEach
	void page() throws Exception {
		Path html = dir.resolve("page.html");
		// The meta tag declares UTF-8, matching the bytes written for the accented words the
		// assertions look for.
		Files.write(html, ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>"
				+ "<body><p>Relatório térmico</p></body></html>").getBytes(StandardCharsets.UTF_8));
		url = html.toUri().toURL().toString();
	}

	/** Runs the class in a new JVM in dir; returns what it printed. */
	static String run(Path dir, String mainClass, String... args) throws Exception {
		// The child uses the running JVM's java binary and class path so it sees the same classes,
		// and headless mode lets AWT work without a display.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Output is read to its end before waiting, because a child blocked on a full pipe would
		// never exit; stderr is merged in so that error messages come back too.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out;
	}

	static String pdftotext(Path pdf, String option) throws Exception {
		Process p = new ProcessBuilder("pdftotext", option, pdf.toString(), "-").start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	void convertsToPdfFileWithInsetsFooterAndOrientation() throws Exception {
		Path pdf = dir.resolve("out.pdf");
		run(dir, "Pd4Cmd", url, "800", "A4", "-out", pdf.toString(), "-insets", "30,40,20,10,mm",
				"-footer", "<div>Rodapé $[page] de $[total]</div>", "-orientation", "LANDSCAPE");
		String raw = new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1);
		// 842 by 595 points is A4 with width and height swapped.
		assertTrue(raw.contains("/MediaBox [0 0 842 595]"), "A4 landscape");
		String text = pdftotext(pdf, "-raw");
		assertTrue(text.contains("Relatório térmico"), text);
		assertTrue(text.contains("Rodapé 1 de 1"), text);
		// the first word lies inside the insets: 40 mm from the left, 30 mm from the top
		Matcher m = Pattern.compile("xMin=\"([\\d.]+)\" yMin=\"([\\d.]+)\"[^>]*>Relatório").matcher(pdftotext(pdf, "-bbox"));
		assertTrue(m.find());
		assertTrue(Double.parseDouble(m.group(1)) >= 40 * 72 / 25.4, m.group(1));
		assertTrue(Double.parseDouble(m.group(2)) >= 30 * 72 / 25.4, m.group(2));
	}

	@Test
	void encryptsPageWithRgbPngUnderTranslucentWatermark() throws Exception {
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("rgb.png").toFile());
		Path html = dir.resolve("img.html");
		Files.write(html, "<html><body><p>Relatório</p><img src=\"rgb.png\"></body></html>".getBytes(StandardCharsets.UTF_8));
		Path pdf = dir.resolve("out.pdf");
		run(dir, "Pd4Cmd", html.toUri().toURL().toString(), "800", "A4", "-out", pdf.toString(), "-password", "secret",
				"-permissions", "4", "-watermark", dir.resolve("rgb.png").toUri() + ",10,10,200,100,30");
		assertTrue(pdftotext(pdf, "-raw").contains("Relatório"));
		// 0.29804 equals 76/255, about 30 percent.
		assertTrue(new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1).contains("/ca 0.29804"), "30 % alpha state");
	}

	@Test
	void cellSpanningThreeRowsIsCentredOnTheMiddleRow() throws Exception {
		Path html = dir.resolve("rows.html");
		Files.write(html, ("<html><body><table border=1><tr><td rowspan=3>Alta</td><td>um</td></tr>"
				+ "<tr><td>dois</td></tr><tr><td>tres</td></tr></table></body></html>").getBytes(StandardCharsets.UTF_8));
		Path pdf = dir.resolve("out.pdf");
		run(dir, "Pd4Cmd", html.toUri().toURL().toString(), "800", "A4", "-out", pdf.toString());
		String bbox = pdftotext(pdf, "-bbox");
		// Both words share one yMin only when the spanning cell's text sits level with the middle
		// row's text; the values are compared as strings.
		assertEquals(yMin(bbox, "dois"), yMin(bbox, "Alta"), bbox);
	}

	static String yMin(String bbox, String word) {
		// Requires the word to be the whole element body, so "um" cannot match inside a longer
		// word.
		Matcher m = Pattern.compile("yMin=\"([\\d.]+)\"[^>]*>" + word + "<").matcher(bbox);
		assertTrue(m.find(), word);
		return m.group(1);
	}

	@Test
	void writesRtfToStandardOutput() throws Exception {
		String out = run(dir, "Pd4Cmd", url, "800", "-outformat", "rtf");
		assertTrue(out.startsWith("{\\rtf1"), out);
		assertTrue(out.contains("Relat\\u243?rio"), out);
	}

	@Test
	void refusesAFourthPositionalArgument() throws Exception {
		Path pdf = dir.resolve("out.pdf");
		String out = run(dir, "Pd4Cmd", url, "800", "A4", "extra", "-out", pdf.toString());
		assertTrue(out.startsWith("unexpected parameter: extra"), out);
		assertTrue(out.contains("Usage:"), out);
		// The converter must stop at the argument error without writing the output file.
		assertFalse(Files.exists(pdf));
	}

	@Test
	void badPageFormatStopsBeforeRendering() throws Exception {
		String out = run(dir, "Pd4Cmd", url, "800", "10xA", "-out", dir.resolve("out.pdf").toString());
		assertTrue(out.contains("Invalid page format: 10xA"), out);
	}
}
