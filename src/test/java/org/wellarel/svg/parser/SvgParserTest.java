/*
 * Exercises the SVG code in four ways: sizes read by parse, refusal of markup that is not XML,
 * drawing into a white 100x50 image sampled at chosen pixels, and the path and transform parsers
 * checked by geometry. Each drawing test paints the background white first, so a pixel that stays
 * 0xffffff was left unpainted.
 */
package org.wellarel.svg.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class SvgParserTest {

    @Test
    void measuredHeightFollowsTheViewBoxRatio() throws Exception {
        SvgParser p = new SvgParser();
        p.parse(new StringReader("<svg width='200' viewBox='0 0 100 50'/>"), 0, 0);
        // The height is derived from the width and the viewBox ratio: 200 * 50 / 100 = 100.
        assertEquals(200f, p.width);
        assertEquals(100f, p.height);
    }

    @Test
    void markupThatIsNotXmlIsRefused() {
        // The g element is never closed, so the markup is not well formed and parse must throw
        // SvgParseException.
        assertThrows(SvgParseException.class, () -> new SvgParser().parse(new StringReader("<svg><g></svg>"), 10, 10));
    }

    @Test
    void groupFillStyleSheetsAndNoneAreApplied() throws Exception {
        String svg = "<svg width='100' height='50' viewBox='0 0 100 50'><style>.c { fill: #00ff00 }</style>"
                + "<g fill='red'><rect width='40' height='40'/><circle class='c' cx='70' cy='20' r='10'/></g>"
                + "<rect x='0' y='42' width='100' height='8' fill='none'/></svg>";
        BufferedImage img = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 50);
        new SvgParser().render(g, new StringReader(svg), 0, 0, 100, 50);
        // Masking with 0xffffff drops the alpha byte. (20,20) lies in the rect that takes the
        // group's red. (70,20) is the circle's centre, where the style sheet's green must override
        // the group fill. (50,46) lies in the fill='none' rect and stays white.
        assertEquals(0xff0000, img.getRGB(20, 20) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(70, 20) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(50, 46) & 0xffffff);
    }

    @Test
    void plainHrefUseAndCompactGradientUrlKeepTheDrawing() throws Exception {
        String svg = "<svg width='100' height='50' viewBox='0 0 100 50'><defs>"
                + "<linearGradient id='g'><stop offset='0' stop-color='#0000ff'/></linearGradient>"
                + "<rect id='r' width='40' height='40' fill='red'/></defs>"
                + "<use href='#r'/><rect x='60' width='40' height='40' fill='url(#g)'/></svg>";
        BufferedImage img = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 50);
        new SvgParser().render(g, new StringReader(svg), 0, 0, 100, 50);
        // (20,20) is inside the rect drawn by use with a plain href. (80,20) is inside the rect x
        // 60 to 100, whose single-stop gradient paints solid blue.
        assertEquals(0xff0000, img.getRGB(20, 20) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(80, 20) & 0xffffff);
    }

    @Test
    void arcsSweepAndRelativeCommandsFollowSvg() {
        // The arc runs from (0,0) to (20,0) with radius 10 around centre (10,0). Sweep flag 1
        // bends it through (10,-10), so y spans -10 to 0.
        Rectangle2D arc = PathParser.parse("M0 0 A10 10 0 0 1 20 0").getBounds2D();
        assertEquals(-10, arc.getMinY(), 0.01);
        assertEquals(0, arc.getMaxY(), 0.01);
        // Relative moves: m goes to (10,10), h20 to (30,10), v20 to (30,30), h-20 to (10,30), and
        // z closes. That gives a 20x20 box at (10,10).
        assertEquals(new Rectangle2D.Double(10, 10, 20, 20), PathParser.parse("m10 10 h20 v20 h-20 z").getBounds2D());
    }

    @Test
    void transformsApplyRightToLeft() {
        AffineTransform t = TransformParser.parse("translate(10,0) scale(2)");
        // The rightmost transform applies first: (1,1) is scaled to (2,2), then translated to
        // (12,2).
        assertEquals(new Point2D.Double(12, 2), t.transform(new Point2D.Double(1, 1), null));
    }
}
