/*
 * Draws through a clipped child Graphics of PD4Device, then on the device itself, and checks that
 * disposing the child leaves the device's origin unshifted. Compression is off so the output can
 * be searched as text.
 */
package org.wellarel.pd4ml.pdf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PD4DeviceTest {

    @Test
    void aDisposedClippedCloneLeavesTheMastersOriginAlone() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Properties props = new Properties();
        props.setProperty("pd4ml.compression", "false");
        PD4Device device = new PD4Device(out, new Dimension(595, 842), new Insets(0, 0, 0, 0),
                new Insets(20, 20, 20, 20), 600, 1000, props, 0, false);
        device.setCallParameters(new StringBuffer());
        device.processNewDocument();
        Graphics clone = device.create(30, 40, 50, 50);
        clone.fillRect(0, 0, 5, 5);
        clone.dispose();
        device.fillRect(0, 0, 10, 10);
        device.contentGenerationDone();
        device.dispose();
        String pdf = out.toString("ISO-8859-1");
        // The clone's 5x5 fill is written with its y offset of 40. After it, a -30 x translation
        // must appear, and the device's 10x10 fill must start at 0,0.
        String after = pdf.substring(pdf.indexOf("0.0 40.0 5.0 5.0 re"));
        assertTrue(after.contains("1 0 0 1 -30 0 cm") && after.contains("\n0.0 0.0 10.0 10.0 re"), after);
    }
}
