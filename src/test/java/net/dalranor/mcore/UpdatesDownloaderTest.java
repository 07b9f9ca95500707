package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import net.dalranor.mbdata.Globals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check against the update site (UPDATE_SERVER_URL: the stand-in on this machine). */
class UpdatesDownloaderTest {

	@TempDir
	Path home;

	@Test
	void onlyANewerBuildIsDownloaded() throws Exception {
		// The home folder and main window are saved and restored in the finally, so other tests
		// keep their own.
		String oldHome = System.getProperty("user.home");
		Shell oldMain = Globals.coreWorker.mainWindow;
		Shell shell = new Shell(Display.getDefault());
		// The update is written under user.home/.dentherm, so a temporary home leaves the real one
		// untouched.
		System.setProperty("user.home", home.toString());
		// The downloader's messages open on this shell.
		Globals.coreWorker.mainWindow = shell;
		try {
			Path update = Files.createDirectories(home.resolve(".dentherm")).resolve("dt_update.exe");
			// this version is the site's latest release: nothing to download
			new UpdatesDownloader().run();
			assertFalse(Files.exists(update));
			// the testers' channel has a newer build
			UpdatesDownloader downloader = new UpdatesDownloader();
			downloader.setTest(true);
			downloader.run();
			// Hex SHA-256 of the downloaded file: two lowercase digits per byte, 64 characters. It
			// must match the .sha256 file written beside it.
			StringBuilder sha = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(update)))
				sha.append(String.format("%02x", b));
			assertEquals(sha.toString(), Files.readString(home.resolve(".dentherm/dt_update.exe.sha256")));
		} finally {
			// the warning about the update goes to a closed window
			shell.dispose();
			// Runs the pending events, among them the warning, until none are left.
			while (Display.getDefault().readAndDispatch())
				;
			Globals.coreWorker.mainWindow = oldMain;
			System.setProperty("user.home", oldHome);
		}
	}
}
