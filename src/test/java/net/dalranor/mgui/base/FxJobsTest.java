/*
 * Drives windows opened from the SWT main window, most of them JavaFX ones. A client saved in one
 * process is chosen from the client table in a new one. A Dendraw measurements file built here is
 * imported. A photovoltaic panel is defined through nested dialogs. A page is loaded in the
 * internal web view. As in the SWT dialog tests, each whenOpened is set up before the action that
 * opens its window, and fx fetches a control by the name given.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.concurrent.Worker;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.fxml.models.ClientTechnicianModel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JavaFX windows: client database, Dendraw import, photovoltaic panel. */
class FxJobsTest {

	/**
	 * Holds the Dendraw file; JUnit gives each test a new folder.
	 */
	@TempDir
	Path dir;

	Unit unit;

	@BeforeEach
	void setUp() throws Exception {
		start();
		unit = Globals.coreWorker.getCurrentUnit();
	}

	@Test
	void savedClientIsChosenFromTheDatabase() throws Exception {
		// a client saved from one process is chosen in another
		type((org.eclipse.swt.widgets.Text) field(main, "reqNameEdit"), "Maria Cliente");
		// Saving the client asks a question, which is answered yes in advance.
		answer(SWT.YES);
		call(main, "dbSaveClientLblClicked");
		// In a new project, the owner checked below can only come from the database choice.
		newProject();
		whenOpened(s -> {
			TableView<ClientTechnicianModel> people = fx(s, "m_table");
			// Selects the row with the saved name; chooseBtn must then make that person the owner
			// of the active project.
			for (ClientTechnicianModel person : people.getItems())
				if (person.m_name.get().equals("Maria Cliente"))
					people.getSelectionModel().select(person);
			((Button) fx(s, "chooseBtn")).fire();
		});
		call(main, "dbClientLblClicked");
		assertEquals("Maria Cliente", Globals.coreWorker.getActiveProject().getOwner().getName());
	}

	@Test
	void dendrawMeasurementsAreImported() throws Exception {
		Path file = dir.resolve("medicoes.ddef");
		// The file is a zip holding data.json, with empty envelope lists and one room whose area
		// formula 4*5 must give the 20.0 checked below.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
			zip.putNextEntry(new ZipEntry("data.json"));
			zip.write(("{\"type\": 1, \"enus\": [], \"surroundings\": [], \"windows\": [], \"ltbridges\": [],"
					+ " \"rooms\": [{\"name\": \"Sala\", \"area_formula\": \"4*5\", \"ceiling\": 2.6, \"type\": 0}]}")
					.getBytes(StandardCharsets.UTF_8));
		}
		whenOpened(s -> ((Button) fx(s, "acceptBtn")).fire());
		// The file choice is set before the import action asks for a file.
		chooseFile(file.toString(), false);
		call(main, "dendrawMeasurementsImport");
		assertTrue(unit.getUnitSize().getAreaElements().stream()
				.anyMatch(room -> room.getName().equals("Sala") && room.getArea() == 20.0));
	}

	@Test
	void photovoltaicPanelIsDefined() throws Exception {
		whenOpened(t -> t.equals("Sistema técnico"), s -> {
			type(textAfter(s, "Nome"), "Painéis do telhado");
			Combo equipment = all(s, Combo.class).get(0);
			equipment.select(Arrays.asList(equipment.getItems()).indexOf("Painel Solar fotovoltaico"));
			// A select made in code fires no Selection event, so the listeners are notified by
			// hand.
			equipment.notifyListeners(SWT.Selection, new Event());
			// The dialogs open one inside another (system type, then the JavaFX panel), so each
			// whenOpened is set up inside the steps of the one before it.
			whenOpened(t -> t.equals("Tipo de sistema a adicionar"), c -> {
				whenOpened(p -> {
					((TextField) fx(p, "areaEdit")).setText("12");
					((TextField) fx(p, "otherEdit")).setText("100");
					((TextField) fx(p, "otherEdit")).setText("500");
					// otherEdit is set twice, and the total must follow the last value, 500.
					// String.format uses the default locale for the decimal sign.
					assertEquals(String.format("Total: %.2f kWh.ano", 500.0), ((Label) fx(p, "totalLbl")).getText());
					((Button) fx(p, "acceptBtn")).fire();
				});
				click(button(c, "Continuar"));
			});
			press(next(all(s, Table.class).get(0)));
			click(button(s, "Adicionar"));
		});
		call(main, "addTechnicalSystem");
		TechnicalSystem system = unit.getTechnicalSystemByName("Painéis do telhado");
		// The area typed as 12 must end up in mCollectorsArea of the system's first entry.
		assertEquals(12.0, ((ElectricProductionTSystem) system.getSystemLst().get(0)).mCollectorsArea, 1e-9);
	}

	@Test
	void internalBrowserShowsThePage() throws Exception {
		Globals.pref.setPreference("USE_INTERNAL_BROWSER", true);
		String[] text = { null };
		try {
			whenOpened(s -> {
				WebView view = fx(s, "webview");
				long end = System.currentTimeMillis() + 20000;
				// Keeps SWT dispatching while the page loads, and stops after 20 seconds even if
				// the load is not done.
				while (view.getEngine().getLoadWorker().getState() != Worker.State.SUCCEEDED
						&& System.currentTimeMillis() < end)
					if (!display.readAndDispatch())
						display.sleep();
				text[0] = (String) view.getEngine().executeScript("document.body.textContent");
				click(button(s, "Fechar"));
			});
			Menu memory = (Menu) field(main, "menuMemory");
			// The first item of the memory menu opens the page that the web view above shows.
			memory.getItem(0).notifyListeners(SWT.Selection, new Event());
		} finally {
			// Reset in finally so that later tests run with the preference off again.
			Globals.pref.setPreference("USE_INTERNAL_BROWSER", false);
		}
		assertFalse(text[0].isBlank());
	}
}
