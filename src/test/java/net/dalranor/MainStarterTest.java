package net.dalranor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.ThermMainWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The start as Main runs it, on a new machine (an empty home folder): the messages of the
 * licence check (no licence server answers) and the start window are answered as a user would,
 * then the main window must stand open in the program's event loop, with its menus and a project.
 */
class MainStarterTest {

	@Test
	void startOpensTheMainWindow() throws Exception {
		// A fresh, empty home folder makes this start behave as on a new machine. It must be set
		// before the program first reads user.home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Display display = Display.getDefault();
		ThermMainWindow[] mainOpen = { null };
		// After one minute the timer disposes every shell, so a start that never reaches the main
		// window fails the assert instead of hanging.
		long end = System.currentTimeMillis() + 60000;
		// The timer fires inside whichever event loop is running: a dialog's, a message box's or
		// the program's own. Each run re-arms itself every 300 ms.
		display.timerExec(300, new Runnable() {
			public void run() {
				// The whole stack as one text, so a MessageBox.open anywhere below shows that a
				// message box is waiting for an answer.
				String where = "";
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				boolean inMainLoop = false;
				// stack[0] is getStackTrace and stack[1] this run. Starting at 3 keeps stack[i -
				// 1] in range.
				for (int i = 3; i < stack.length; i++) {
					where += stack[i].getClassName() + "." + stack[i].getMethodName() + " ";
					if (!inMainLoop && stack[i].getClassName().startsWith("net.dalranor"))
						// the first of the program's frames: its own event loop at the end of the start
						inMainLoop = stack[i].getMethodName().equals("startApplication")
								&& stack[i - 1].getMethodName().equals("readAndDispatch");
				}
				// Every other visible shell, such as the start window, is closed as a user would
				// close it. The main window is left open.
				for (Shell d : display.getShells())
					if (!(d instanceof ThermMainWindow) && !d.isDisposed() && d.isVisible())
						d.close();
				if (where.contains("MessageBox.open")) {
					// a message box: Enter, as the user answers it
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.character = SWT.CR;
					key.keyCode = SWT.CR;
					display.post(key);
					// The same event sent again as KeyUp completes the keystroke.
					key.type = SWT.KeyUp;
					display.post(key);
				} else if (inMainLoop) {
					for (Shell s : display.getShells())
						if (s instanceof ThermMainWindow && s.isVisible() && s.getMenuBar().getItemCount() > 0) {
							// The window only counts once the program's own loop runs and its menu
							// bar has items. It is kept for the assert, and returning stops the
							// timer.
							mainOpen[0] = (ThermMainWindow) s;
							s.dispose();
							return;
						}
				}
				// Once the minute has passed, every shell is disposed so nothing stays open and
				// the start can return.
				if (System.currentTimeMillis() < end)
					display.timerExec(300, this);
				else
					for (Shell s : display.getShells())
						s.dispose();
			}
		});
		// This blocks in the program's event loop until the timer disposes the main window.
		new MainStarter().startApplication(new ArrayList<>());
		assertNotNull(mainOpen[0]);
		assertTrue(Globals.coreWorker.getActiveProject() != null);
	}
}
