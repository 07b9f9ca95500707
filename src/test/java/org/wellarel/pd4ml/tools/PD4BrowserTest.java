/*
 * Runs PD4Browser in three ways. Batch conversion runs in a child JVM, and its PDF is read with
 * pdftotext. Window and font tests call main in-process and then look up the visible frame or the
 * files it wrote. An address without a scheme is served by a local HTTP server that counts
 * concurrent requests. Before each test, page() writes an HTML page into a fresh temporary
 * directory and fixes the config path there.
 */
package org.wellarel.pd4ml.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PD4Browser's batch conversion (in its own JVM: it ends with System.exit), its window under Xvfb
 * and its font configuration.
 */
class PD4BrowserTest {

	/**
	 * JUnit gives each test a new directory and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	private String url;
	/**
	 * Only the batch test writes this file before use. The font test reads it back to find what
	 * main wrote.
	 */
	private Path config;

	@BeforeEach
	void page() throws Exception {
		Path html = dir.resolve("page.html");
		Files.write(html, "<html><body><h1>Certificado</h1><p>Texto da página</p></body></html>".getBytes(StandardCharsets.UTF_8));
		url = html.toUri().toURL().toString();
		config = dir.resolve("pd4browser.properties");
	}

	@Test
	void batchConversionTakesTheConfigSettings() throws Exception {
		// ISO-8859-1 is the encoding Properties.load reads.
		Files.write(config, "page.format=A5\npage.orientation=true\n".getBytes(StandardCharsets.ISO_8859_1));
		Path pdf = dir.resolve("out.pdf");
		// The child runs the same java binary and classpath headless, in the temporary directory.
		// inheritIO puts its output in the test log.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), PD4Browser.class.getName(),
				"-config", config.toString(), url, pdf.toString()).directory(dir.toFile()).inheritIO().start();
		// waitFor returns false on timeout, and the child must then exit with 0.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String raw = new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1);
		// A5 is 420 by 595 points, so 595 wide by 420 high is landscape.
		assertTrue(raw.contains("/MediaBox [0 0 595 420]"), "A5 landscape");
		// pdftotext must be on the PATH. With "-" it writes the text to standard output, which is
		// read as UTF-8 so that "página" matches.
		Process t = new ProcessBuilder("pdftotext", pdf.toString(), "-").start();
		String text = new String(t.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text.contains("Certificado") && text.contains("Texto da página"), text);
	}

	@Test
	void windowShowsThePage() throws Exception {
		PD4Browser.main(new String[] {"-config", config.toString(), url});
		PD4Browser browser = null;
		// Any visible PD4Browser frame is taken, and the last one found wins.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof PD4Browser && f.isVisible()) {
				browser = (PD4Browser) f;
			}
		}
		assertTrue(browser != null, "window open");
		try {
			Icon icon = null;
			// This polls for up to 300 × 100 ms = 30 s, until a document is set and the viewport
			// shows a JLabel with an icon.
			for (int i = 0; i < 300 && icon == null; i++) {
				Thread.sleep(100);
				if (browser.document != null && browser.scrollPane.getViewport().getView() instanceof JLabel) {
					icon = ((JLabel) browser.scrollPane.getViewport().getView()).getIcon();
				}
			}
			assertTrue(icon instanceof ImageIcon, "preview drawn");
			BufferedImage image = (BufferedImage) ((ImageIcon) icon).getImage();
			assertEquals(browser.scrollPane.getViewport().getWidth(), image.getWidth());
			int dark = 0;
			// Counts pixels whose blue byte is under 100 in at most the top 200 rows. More than 50
			// such pixels counts as drawn text.
			for (int y = 0; y < Math.min(200, image.getHeight()); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					if ((image.getRGB(x, y) & 0xff) < 100) {
						dark++;
					}
				}
			}
			assertTrue(dark > 50, "text drawn: " + dark);
		} finally {
			// Disposing in finally keeps the window from staying open for later tests.
			browser.dispose();
		}
	}

	@Test
	void configureFontsIndexesTheFontsAndWritesTheSettings() throws Exception {
		Path ttf = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// The assumption skips the test, rather than failing it, when the font file is absent.
		assumeTrue(Files.exists(ttf), "needs the DejaVu fonts");
		Path fonts = Files.createDirectory(dir.resolve("fonts"));
		Files.copy(ttf, fonts.resolve("DejaVuSans.ttf"));
		PD4Browser.main(new String[] {"-config", config.toString(), "-configure.fonts", fonts.toString()});
		Properties index = new Properties();
		index.load(new FileInputStream(fonts.resolve("fonts.properties").toFile()));
		// main must write fonts.properties into the font directory, keyed by the lower-case family
		// name, and record that directory under ttf.fonts.dir in the config.
		assertEquals("DejaVuSans.ttf", index.getProperty("dejavu sans,0"));
		Properties settings = new Properties();
		settings.load(new FileInputStream(config.toFile()));
		assertEquals(fonts.toString(), settings.getProperty("ttf.fonts.dir"));
	}

	@Test
	void anAddressWithoutSchemeIsLoadedOneLoadAtATime() throws Exception {
		// active counts requests in progress, most keeps the highest value active reached, and
		// served counts finished responses.
		java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
		java.util.concurrent.atomic.AtomicInteger most = new java.util.concurrent.atomic.AtomicInteger();
		java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// With the default executor, HttpServer runs handlers one at a time, so overlapping loads
		// could never be seen. A pool lets them overlap.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.createContext("/page.html", exchange -> {
			most.accumulateAndGet(active.incrementAndGet(), Math::max);
			try {
				// The 1.5 s delay keeps a request open long enough that a second load started
				// meanwhile would push most to 2.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			byte[] body = "<html><body><p>Certificado</p></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			active.decrementAndGet();
			served.incrementAndGet();
		});
		server.start();
		PD4Browser browser = null;
		try {
			PD4Browser.main(new String[] {"-config", config.toString(), "127.0.0.1:" + server.getAddress().getPort() + "/page.html"});
			for (Frame f : Frame.getFrames()) {
				if (f instanceof PD4Browser && f.isVisible()) {
					browser = (PD4Browser) f;
				}
			}
			// The test waits up to 200 × 100 ms = 20 s, stopping early once two responses are
			// served. At least one response must arrive, and no two requests may overlap.
			for (int i = 0; i < 200 && served.get() < 2; i++) {
				Thread.sleep(100);
			}
			assertTrue(served.get() > 0, "page loaded");
			assertEquals(1, most.get(), "loads at the same time");
		} finally {
			server.stop(0);
			if (browser != null) {
				browser.dispose();
			}
		}
	}
}
