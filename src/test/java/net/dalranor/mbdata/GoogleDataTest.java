package net.dalranor.mbdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** The altitude import asks the elevation service (its stand-in on this machine) for the coordinates. */
class GoogleDataTest {

	@Test
	void altitudeComesFromTheCoordinates() throws Exception {
		// Port 0 makes the system pick a free port.
		try (ServerSocket socket = new ServerSocket(0)) {
			Globals.pref.setPreference("ELEVATION_SERVER_URL", "http://127.0.0.1:" + socket.getLocalPort());
		}
		assertEquals(1993, Math.round(GoogleData.importAltitudeGoogle("40.3217", "-7.6114")));
		// A latitude that is not a number yields -1000 rather than an exception.
		assertEquals(-1000, GoogleData.importAltitudeGoogle("norte", "-7.6114"), 0.5);
	}
}
