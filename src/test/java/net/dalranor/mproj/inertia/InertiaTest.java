/*
 * Checks how the inertia class of the sample dwelling follows from surface mass per floor area as
 * mass elements are added, removed or resized.
 */
package net.dalranor.mproj.inertia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.Unit;

class InertiaTest {

	@Test
	void inertiaClassFromTheMassPerFloorArea() throws Exception {
		Unit unit = TestProjects.dwelling();
		Inertia inertia = unit.getInertia();
		// roof slab 100 m2 x 150 kg/m2 over 100 m2
		assertEquals(150.0, InertiaData.getInertiaLt(inertia, false), 1e-9);
		assertEquals(InertiaEn.MEAN, inertia.getInertia());

		// interior walls count at most 300 kg/m2
		InertiaMassElement walls = new InertiaMassElement();
		walls.setElementType(InertiaElementTypeEn.PAREDE_INTERIOR);
		walls.setArea(100);
		walls.setMass(400);
		inertia.addMassElement(walls);
		// The 400 kg/m2 walls count at 300, adding 100 x 300 / 100 = 300 to the roof's 150 for a
		// total of 450, which rates strong.
		assertEquals(450.0, InertiaData.getInertiaLt(inertia, false), 1e-9);
		assertEquals(InertiaEn.STRONG, inertia.getInertia());

		inertia.removeMassElement(walls);
		inertia.getElementLst().get(0).setArea(90);
		// With the walls gone and the slab cut to 90 m2, the value drops to 90 x 150 / 100 = 135,
		// which rates weak.
		assertEquals(InertiaEn.WEAK, inertia.getInertia());
	}
}
