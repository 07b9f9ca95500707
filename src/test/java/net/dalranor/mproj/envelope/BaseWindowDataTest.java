/*
 * Checks window shading factors and night U values against one sample dwelling whose south window
 * sits 0.2 m back in the wall and whose north window is flush. Each test builds a fresh unit, so
 * changes to its windows, shading or project dates do not carry into the next. Shading is checked
 * through the reveal's boundary angle, the seasonal factor tables and their product. U values are
 * checked through the night value, with and without a shutter.
 */
package net.dalranor.mproj.envelope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.utils.importer.UnitImporterInterface;

class BaseWindowDataTest {

	@Test
	void windowSetBackInTheWallIsShadedByItsReveal() throws Exception {
		Unit unit = TestProjects.dwelling();
		Window south = unit.getWindowByName("Janela S"); // 3 x 2 m, 0.2 m deep
		Window north = unit.getWindowByName("Janela N"); // flush with the wall

		// A 2 m side halves to 1.0 m, so the reveal angle is atan(0.2 / 1.0), about 11.31 degrees;
		// a zero side gives an angle of 0.
		double alpha = Math.toDegrees(Math.atan(0.2 / 1.0));
		assertEquals(alpha, BaseWindowData.getBoundaryAngle(2, 0.2), 0.005);
		assertEquals(0, BaseWindowData.getBoundaryAngle(0, 0.2), 1e-9);
		// With both flags false, the winter Fo is the raw table value for south in region PC at
		// the window's own reveal angle.
		assertEquals(BaseWindowData.getWinterAnglesFo(OrientationEn.S, RegionsEn.PC, south.getWinterAlpha0()),
				south.getWinterFo(false, false), 1e-4);
		assertTrue(south.getWinterFo() < 1 && south.getSummerFo() < south.getWinterFo());
		assertTrue(south.getWinterFf() < 1);
		// The winter shading factor is the product of its three parts, Fo times Ff times Fh.
		assertEquals(south.getWinterFo() * south.getWinterFf(false) * south.getWinterFh(), south.getWinterFs(false), 1e-4);
		// A window with no depth casts no reveal shade, so both seasons keep the factor 1.
		assertEquals(1.0, north.getWinterFs(false), 1e-9);
		assertEquals(1.0, north.getSummerFs(), 1e-9);
	}

	@Test
	void anglesBetweenTableColumnsAreInterpolated() {
		double f0 = BaseWindowData.getWinterAnglesFo(OrientationEn.S, RegionsEn.PC, 0);
		double f30 = BaseWindowData.getWinterAnglesFo(OrientationEn.S, RegionsEn.PC, 30);
		// At 0 degrees the factor is 1; 15 degrees lies halfway between the 0 and 30 columns and
		// gets the mean of the two.
		assertEquals(1.0, f0, 1e-9);
		assertEquals((f0 + f30) / 2, BaseWindowData.getWinterAnglesFo(OrientationEn.S, RegionsEn.PC, 15), 1e-9);
		// 75 degrees is expected to give the same value as 60.
		assertEquals(BaseWindowData.getWinterAnglesFo(OrientationEn.S, RegionsEn.PC, 60),
				BaseWindowData.getWinterAnglesFo(OrientationEn.S, RegionsEn.PC, 75), 1e-9);
		assertEquals(1.0, BaseWindowData.getWinterAnglesFh(OrientationEn.HOR, RegionsEn.PC, 45), 1e-9);
		// Southeast in region A and southwest in region M are expected to share one value at 45
		// degrees.
		assertEquals(BaseWindowData.getWinterAnglesFo(OrientationEn.SE, RegionsEn.A, 45),
				BaseWindowData.getWinterAnglesFo(OrientationEn.SW, RegionsEn.M, 45), 1e-9);
		// Orientation factors are 1 for south, 0.27 for north and 0.56 for west.
		assertEquals(1.0, BaseWindowData.getXj(OrientationEn.S), 1e-9);
		assertEquals(0.27, BaseWindowData.getXj(OrientationEn.N), 1e-9);
		assertEquals(0.56, BaseWindowData.getXj(OrientationEn.W), 1e-9);
	}

	@Test
	void uwdnWithANightShutter() throws Exception {
		Unit unit = TestProjects.dwelling();
		Window south = unit.getWindowByName("Janela S"); // swivel, Uw 2.9
		assertEquals(2.9, south.getUw(false), 1e-9);
		// Without any shading device, the night value equals Uw.
		assertEquals(2.9, south.getUwdn(), 1e-9);

		Shading shutter = new Shading();
		shutter.setShutterType(ShutterTypeISO10077En.SYSTEM2);
		south.addShading(shutter, ColorEn.CLEAR, true, NOcclusionISO10077En.HIGH, -1);
		// EN ISO 10077: dR = 0.25 Rsh + 0.09, Uwdn = mean of Uw and 1/(1/Uw + dR)
		double dr = 0.25 * 0.10 + 0.09;
		// With Rsh 0.10 for this shutter, dR = 0.115, 1/(1/2.9 + 0.115) is about 2.175, and its
		// mean with 2.9 is about 2.537.
		assertEquals((1 / (1 / 2.9 + dr) + 2.9) / 2, south.getUwdn(), 1e-4);

		// before July 2021, without the ISO default: the table value for the device
		Project project = unit.getProject();
		// The early date and both flags off together make the table value of 2.6 apply.
		project.setProcessDate(new GregorianCalendar(2017, 0, 15).getTime());
		project.m_defaultUwdnByISO10077 = false;
		south.getSolution().defaultCalculationByIso10077 = false;
		assertEquals(2.6, south.getUwdn(), 1e-9);

		// a Uw the user enters for the window
		south.getSolution().mUserDefinedUw = true;
		// The solution flag switches the window to its own Uw; with 2.0, the same dR gives about
		// (1.626 + 2.0) / 2 = 1.813.
		south.mUserDefinedUw = 2.0;
		assertEquals(2.0, south.getUw(false), 1e-9);
		assertEquals((1 / (1 / 2.0 + dr) + 2.0) / 2, south.getUwdn(), 1e-4);
	}

	@Test
	void depthSurvivesACsvImportThatKeepsTheWindow() throws Exception {
		Unit unit = TestProjects.dwelling();
		Window south = unit.getWindowByName("Janela S"); // 0.2 m deep
		double fo = south.getWinterFo();
		UnitImporterInterface inter = new UnitImporterInterface();
		// Writing the unit to the importer interface and reading it back must keep the depth, and
		// with it the reveal shading.
		unit.toInterface(inter);
		unit.fromInterface(inter);
		assertEquals(0.2, south.windowDepth, 1e-9);
		assertEquals(fo, south.getWinterFo(), 1e-9);
	}

	@Test
	void auditWindowWithAFixedShadingGetsItsGt() throws Exception {
		Unit unit = TestProjects.dwelling();
		unit.setAudit(true);
		Window south = unit.getWindowByName("Janela S");
		// Passing false adds the device as a fixed shading rather than a night one.
		south.addShading(new Shading(), ColorEn.CLEAR, false, NOcclusionISO10077En.HIGH, -1);
		// In an audit unit, the window's Gt must equal the static calculation with its second flag
		// false and its third true.
		assertEquals(WindowData.getGt(south, false, true), south.getGt(), 1e-9);
	}
}
