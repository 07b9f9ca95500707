/*
 * Drives the main window's Ficheiro, Componentes and Ajuda handlers as a user would. Each test
 * starts from start(), queues the actions for the windows and message boxes the handler will open,
 * then calls the handler by name and checks the program state it left. Because a handler's window
 * blocks until it closes, the queued actions must be set up before call. Shared settings a test
 * changes, such as the database path, are restored before it ends, since the one program instance
 * serves every test.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ficheiro, Componentes and Ajuda menus: files, preferences, CSV import, database, licence, about. */
class FileJobsTest {

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		// start reuses the single program instance, closes windows left open by earlier tests and
		// opens a fresh project.
		start();
	}

	@Test
	void newProjectIsOpenedWithOneFraction() throws Exception {
		int before = Globals.coreWorker.getProjectLst().size();
		call(main, "newProjectMIA");
		assertEquals(before + 1, Globals.coreWorker.getProjectLst().size());
		assertEquals(1, Globals.coreWorker.getActiveProject().getUnitLst().size());
	}

	@Test
	void savedProjectOpensAgain() throws Exception {
		// The process code typed here is the value checked after reopening, showing that the field
		// reached the saved file.
		type(textAfter(main, "Código do processo"), "PROC-7");
		Project saved = Globals.coreWorker.getActiveProject();
		String file = dir.resolve("processo.dtz").toString();
		chooseFile(file, true);
		// The cast makes null a single argument; without it varargs would take null as the whole
		// argument array.
		assertTrue((Boolean) call(main, "fileSaveAsMIA", (Object) null));
		assertTrue(new File(file).isFile());

		call(main, "fileCloseProjectMIA");
		assertFalse(Globals.coreWorker.getProjectLst().contains(saved));
		chooseFile(file, false);
		call(main, "fileOpenMIA");
		Project opened = Globals.coreWorker.getActiveProject();
		assertEquals(file, opened.getFileName());
		assertEquals("PROC-7", opened.getProjectDesignation());
	}

	@Test
	void refusedSaveKeepsTheProjectOpen() throws Exception {
		// With maySave off the program acts as in demo mode and refuses to save.
		Globals.coreWorker.maySave = false;
		type(textAfter(main, "Código do processo"), "PROC-8");
		Project project = Globals.coreWorker.getActiveProject();
		String file = dir.resolve("demo.dtz").toString();
		// save it? yes; then the demo-mode refusal and the failed save are acknowledged
		answer(SWT.YES);
		display.timerExec(1000, () -> chooseFile(file, true));
		display.timerExec(5000, () -> answer(SWT.OK));
		display.timerExec(8000, () -> answer(SWT.OK));
		call(main, "fileCloseProjectMIA");
		// The failed save cancels the close, so the project stays listed, still changed, and no
		// file is written.
		assertTrue(Globals.coreWorker.getProjectLst().contains(project));
		assertTrue(project.isChanged());
		assertFalse(new File(file).exists());
	}

	@Test
	void preferenceIsChanged() throws Exception {
		whenOpened(t -> t.equals("Preferências do programa"), s -> {
			// The preferences tree has groups whose rows are the settings; the decimal-places row
			// is selected and double-clicked to open its value window, whose action is queued
			// inside so it only starts once the preferences window is open.
			Tree tree = all(s, Tree.class).get(0);
			for (TreeItem group : tree.getItems())
				for (TreeItem row : group.getItems())
					if (row.getText(0).equals("Casas decimais para o dimensionamento"))
						tree.setSelection(row);
			whenOpened(t -> t.equals("Valor"), v -> {
				type(textAfter(v, "Valor"), "4");
				click(button(v, "Aceitar"));
			});
			doubleClick(tree);
			click(button(s, "Aceitar"));
		});
		call(main, "calculOptionsMIA");
		assertEquals(4, Globals.pref.getIntegerPreference("GENERAL_DECPLACE"));
	}

	@Test
	void csvMeasurementsAreImported() throws Exception {
		Path csv = dir.resolve("medicoes.csv");
		// Lines are semicolon-separated and keyed by $ names; the $ENU row gives the unheated
		// space Garagem a btr of 0.6 under the columns listed by $DADOS_ENUS, and both are checked
		// after import.
		Files.writeString(csv, "$REQ_NOME;Maria Teste\n$MORADA;Rua do Teste 1\n"
				+ "$TIPO_PROCESSO;EXISTENTE\n$DADOS_ENUS;$NOME;$BTR\n$ENU;Garagem;0.6\n");
		whenOpened(t -> t.equals("Importar medições de CSV"), s -> {
			chooseFile(csv.toString(), false);
			click(button(s, "Seleccionar ficheiro CSV"));
			click(button(s, "Os dados correspondem a um processo novo"));
			click(button(s, "Aceitar"));
		});
		call(main, "csvMeasurementsImport");
		assertEquals("Maria Teste", Globals.coreWorker.getActiveProject().getOwner().getName());
		NHPlace space = Globals.coreWorker.getCurrentUnit().getNotHeatedPlaceByName("Garagem");
		// the simplified BTRs of existing buildings: 0.6 is an adjacent building's
		assertEquals(0.6, space.getBtr(), 1e-9);
	}

	@Test
	void databaseLocationIsChosen() throws Exception {
		File db = dir.resolve("dtherm.db").toFile();
		// The current database is copied so that the new location points at a real, usable file.
		Files.copy(new File(BaseDBase.getDbasePath()).toPath(), db.toPath());
		whenOpened(s -> {
			click(button(s, "Definir um ficheiro"));
			type(textAfter(s, "Local:"), db.getPath());
			click(button(s, "Aceitar"));
		});
		try {
			call(main, "selectDBasePath");
			assertFalse(Globals.pref.getBooleanPreference("USE_DEFAULT_DATABASE", true));
			assertEquals(db.getPath(), BaseDBase.getDbasePath());
		} finally {
			Globals.pref.setPreference("USE_DEFAULT_DATABASE", true);
			Globals.coreWorker.updateDatabasePath();
		}
	}

	@Test
	void licenceIsCheckedAndRefused() throws Exception {
		// A one-element array lets the window action report back to the test body.
		boolean[] stayedOpen = { false };
		whenOpened(t -> t.equals("Licença"), s -> {
			List<org.eclipse.swt.widgets.Text> fields = all(s, org.eclipse.swt.widgets.Text.class);
			type(fields.get(0), "CODIGO-1");
			type(fields.get(1), "senha");
			// refused: do not go on in demo mode, do not save the data
			answer(SWT.NO);
			display.timerExec(3000, () -> answer(SWT.NO));
			click(button(s, "Aceitar"));
			// The licence window stays open after the refusal, yet the typed code is already
			// stored; Cancelar then closes it.
			stayedOpen[0] = !s.isDisposed();
			assertEquals("CODIGO-1", Globals.coreWorker.getLicenceCode());
			click(button(s, "Cancelar"));
		});
		call(main, "licenceDataMIA");
		assertTrue(stayedOpen[0]);
		assertFalse(Globals.coreWorker.maySave());
	}

	@Test
	void aboutShowsTheVersion() throws Exception {
		List<String> texts = new ArrayList<>();
		whenOpened(s -> {
			for (Label l : all(s, Label.class))
				texts.add(l.getText());
			click(button(s, "Fechar"));
		});
		call(main, "helpAboutMIA");
		assertTrue(texts.contains("Versão - 2025.1.0"));
	}

	@Test
	void newBuildingOptionsTurnTheExistingBuildingSimplificationsOff() throws Exception {
		Project project = Globals.coreWorker.getActiveProject();
		Combo type = (Combo) field(main, "proccTypeCombo");
		type.select(type.indexOf(ProcessTypeEn.NEW.toName()));
		// the hot water insulation question
		answer(SWT.NO);
		// Selecting a combo item from code fires no event, so Selection is sent by hand; it raises
		// the question the queued NO answers.
		type.notifyListeners(SWT.Selection, new Event());
		whenOpened(s -> click(button(s, "Aceitar")));
		// Accepting the options window for a new building must switch both existing-building
		// simplifications off.
		call(main, "certOptionsBtnClicked", false);
		assertFalse(project.isUseElementsWithSoilSimplification());
		assertFalse(project.allowAgravHorizontalElements());
	}

	@Test
	void csvOtherChoiceStartsWithDeletingBeforeImport() throws Exception {
		Path csv = dir.resolve("medicoes.csv");
		Files.writeString(csv, "$REQ_NOME;Maria Teste\n");
		boolean[] deleteFirst = { false };
		whenOpened(t -> t.equals("Importar medições de CSV"), s -> {
			chooseFile(csv.toString(), false);
			click(button(s, "Seleccionar ficheiro CSV"));
			click(button(s, "Outro"));
			// The choice's state is read while the window is still open, then asserted after the
			// handler returns.
			deleteFirst[0] = button(s, "Eliminar todas as divisões").getSelection();
			click(button(s, "Cancelar"));
		});
		call(main, "csvMeasurementsImport");
		assertTrue(deleteFirst[0]);
	}
}
