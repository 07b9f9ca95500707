/*
 * Checks how the air change rate moves with window tightness and ventilators. It also checks that
 * a temporary scaling of ventilator flow leaves the ventilators as they were, and that a services
 * unit keeps its flow with ventilators off.
 */
package net.dalranor.mproj.ventilation;

import static org.junit.jupiter.api.Assertions.*;

import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.project.Unit;

import org.junit.jupiter.api.Test;

/** A unit's EN 15242 ventilation, resolved by the calculation server from the unit's data. */
class VentilationTest {

	@Test
	void rphFollowsTheWindowsAndVentilators() throws Exception {
		Unit unit = TestProjects.dwelling();
		Ventilation vent = unit.getVentilation();
		VentilationEN15242 ven = vent.getVen15242();
		vent.updateResults();
		double leaky = ven.getRph();
		assertTrue(leaky > 0);
		// The stored rate is the computed one capped at 2.0.
		assertEquals(Math.min(leaky, 2.0), vent.getHardcodedRph(), 1e-9);

		for (Window win : unit.getWindows())
			win.frameAirPermeability = FrameAirPermeabilityEn.CLASS_4;
		// getRph recomputes from the current windows, so tighter class 4 frames give a lower rate
		// without another updateResults.
		double tight = ven.getRph();
		assertTrue(tight < leaky);

		VentilationEN15242.Ventilator supply = ven.new Ventilator();
		supply.mIsExtraction = false;
		supply.mFlow = 150;
		ven.addVentilator(supply);
		// The rate is recomputed after the supply ventilator is added, so the flows checked below
		// match it.
		ven.getRph();
		assertEquals(150, ven.getInsufflationFlow(), 1e-9);
		assertEquals(unit.getVolume(), ven.getUnitVolume(), 1e-9);
		assertTrue(vent.getRealRPHWithVentilators() > vent.getRealRPHWithoutVentilators());
		assertTrue(vent.getRealRPHWithoutVentilators() > 0);
		assertTrue(ven.getVentilatorsEnergyUse() > 0);
	}

	@Test
	void scaledVentilatorsAreRestored() throws Exception {
		Unit unit = TestProjects.dwelling();
		VentilationEN15242 ven = unit.getVentilation().getVen15242();
		VentilationEN15242.Ventilator extraction = ven.new Ventilator();
		extraction.mFlow = 300;
		ven.addVentilator(extraction);
		double on = ven.getRph() * unit.getVolume();
		// The half flow lies between the off flow and the full flow; afterwards the ventilator's
		// own flow and the overall flow are unchanged.
		double half = ven.getMechanicalFlowAtPercentage(0.5);
		assertEquals(300, extraction.mFlow);
		assertTrue(half < on && half > ven.getMechanicalOffFlow());
		assertEquals(on, ven.getFlow(), 1e-9);
	}

	@Test
	void servicesUnitGetsItsFlowWithVentilatorsOff() throws Exception {
		Unit unit = TestProjects.services();
		Ventilation vent = unit.getVentilation();
		vent.updateResults();
		assertTrue(vent.mecOffInfiltrationWithoutOcc > 0);
		// The off infiltration without occupancy stored by updateResults is the mechanical off
		// flow of the EN 15242 object.
		assertEquals(vent.getVen15242().getMechanicalOffFlow(), vent.mecOffInfiltrationWithoutOcc, 1e-9);
	}
}
