/*
 * Checks the fraction dialogs for hot water, technical systems and ventilation, plus the project's
 * fuel cost, by filling each window through the GUI helpers and reading the current unit or
 * project afterwards. Every test sets its whenOpened handler before the call that opens the
 * window. Handlers for nested dialogs are registered inside the outer handler before the click
 * that opens them, innermost first. Combos are selected by item text, and their Selection event is
 * sent by hand so the dialog reacts as if the user had chosen the item.
 */
package net.dalranor.mgui.base;

import static net.dalranor.mgui.base.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Processo > Fração menu: hot water, technical systems, ventilation; Processo: fuel cost. */
class SystemJobsTest {

	Unit unit;

	@BeforeEach
	void setUp() throws Exception {
		start();
		unit = Globals.coreWorker.getCurrentUnit();
	}

	@Test
	void hotWaterNeedsAreSet() throws Exception {
		whenOpened(t -> t.equals("Sistemas técnicos"), s -> {
			click(button(s, "Outras necessidades"));
			type(textAfter(s, "Consumo diário de água quente sanitária"), "120");
			click(button(s, "Aceitar"));
		});
		call(main, "hwsBtnClick");
		// Choosing "Outras necessidades" must turn off the need by people, and the 120 typed into
		// the field lands in mHotWaterNecc.
		assertFalse(unit.isHotWaterNeccByPeople());
		assertEquals(120.0, unit.mHotWaterNecc, 1e-9);
	}

	@Test
	void technicalSystemIsAddedWithItsFunction() throws Exception {
		whenOpened(t -> t.equals("Sistema técnico"), s -> {
			type(textAfter(s, "Nome"), "Split da sala");
			whenOpened(t -> t.equals("Tipo de sistema a adicionar"), c -> {
				// The innermost handler is registered before the Continuar click that opens its
				// dialog.
				whenOpened(t -> t.equals("Aquecimento/Arrefecimento Ambiente"), a -> click(button(a, "Aceitar")));
				click(button(c, "Continuar"));
			});
			// the label after the table of functions adds one
			press(next(all(s, Table.class).get(0)));
			type(textAfter(s, "Fpu"), "1.9");
			type(textAfter(s, "Factor de conversão"), "0.2");
			click(button(s, "Adicionar"));
		});
		call(main, "addTechnicalSystem");
		TechnicalSystem system = unit.getTechnicalSystemByName("Split da sala");
		assertNotNull(system);
		assertFalse(system.getSystemLst().isEmpty());

		// opened again from the list of systems and applied unchanged, it keeps its own Fpu and Fco2
		whenOpened(t -> t.equals("Sistema técnico"), s -> {
			// The YES answer is queued before Aplicar, so the question that Aplicar raises is
			// accepted.
			answer(SWT.YES);
			click(button(s, "Aplicar"));
		});
		// Opened directly on the system, as the list of systems does. The system is then fetched
		// again by name, so the checks read whatever the unit holds after applying.
		new TechnicalSystemWindow(main).open(system);
		system = unit.getTechnicalSystemByName("Split da sala");
		assertEquals(1.9, system.getFpu(), 1e-9);
		assertEquals(0.2, system.getFco2(), 1e-9);
	}

	@Test
	void solarThermalHotWaterLowersNtc() throws Exception {
		// The Ntc indicator before the collectors are added; adding a solar hot water system must
		// lower it.
		double before = DL118Limits.getRehIndicators(unit).mNtc;
		whenOpened(t -> t.equals("Sistema técnico"), s -> {
			type(textAfter(s, "Nome"), "Coletores");
			Combo equipment = all(s, Combo.class).get(0);
			equipment.select(Arrays.asList(equipment.getItems()).indexOf("Painel Solar Térmico"));
			// select fires no event in SWT, so the Selection event is sent by hand to let the
			// dialog react to the chosen equipment.
			equipment.notifyListeners(SWT.Selection, new Event());
			// hot water, the first function offered
			whenOpened(t -> t.equals("Tipo de sistema a adicionar"), c -> {
				whenOpened(t -> t.equals("Sistema Solar de AQS"), w -> {
					// The text field is taken as the second widget after the "Eren AQS" button.
					type((Text) next(next(button(w, "Eren AQS"))), "500");
					click(button(w, "Aceitar"));
				});
				click(button(c, "Continuar"));
			});
			// Pressing the control after the functions table adds the solar hot water function
			// configured above.
			press(next(all(s, Table.class).get(0)));
			click(button(s, "Adicionar"));
		});
		call(main, "addTechnicalSystem");
		assertNotNull(unit.getTechnicalSystemByName("Coletores"));
		assertTrue(DL118Limits.getRehIndicators(unit).mNtc < before);
	}

	@Test
	void ventilatorsConsumptionIsSet() throws Exception {
		whenOpened(t -> t.equals("Ventilação"), s -> {
			click(button(s, "Mecânica"));
			type(textAfter(s, "Consumo dos ventiladores Wvm"), "150");
			click(button(s, "Aceitar"));
		});
		call(main, "projFracAddVentMIA");
		assertEquals(150.0, unit.getVentilation().mFanElectricalConsumption, 1e-9);
	}

	@Test
	void fuelCostIsSet() throws Exception {
		whenOpened(s -> {
			Combo fuel = all(s, Combo.class).get(0);
			fuel.select(Arrays.asList(fuel.getItems()).indexOf("Electricidade"));
			fuel.notifyListeners(SWT.Selection, new Event());
			type(all(s, Text.class).get(0), "0.25");
			click(button(s, "Aceitar"));
		});
		call(main, "fuelCostMIA");
		// The price is read at index 1, the slot this test expects "Electricidade" to set.
		assertEquals(0.25, Globals.coreWorker.getActiveProject().getFuelPrice(1), 1e-9);
	}

	@Test
	void ventilationDescriptionSavedAsPredefinedIsKept() throws Exception {
		whenOpened(t -> t.equals("Ventilação"), s -> {
			whenOpened(t -> t.equals("Texto do campo"), d -> {
				type(all(d, Text.class).get(0), "Ventilação natural por grelhas");
				whenOpened(t -> t.equals("Nome a criar"), n -> {
					type(all(n, Text.class).get(0), "Grelhas");
					click(button(n, "Aceitar"));
				});
				click(button(d, "Gravar"));
				click(button(d, "Aceitar"));
			});
			// the label with the edit image opens the description editor
			press(all(s, Label.class).stream().filter(l -> l.getImage() != null).findFirst().orElseThrow());
			click(button(s, "Aceitar"));
		});
		call(main, "projFracAddVentMIA");
		assertEquals("Ventilação natural por grelhas", unit.getVentilation().getDescription());
	}
}
