/*
 * Stand-in for the licence server, which can't be had. It refuses every licence: the program then
 * runs in its demo mode (no saving; xml/pdf export and printing only in the first 15 minutes).
 *
 * It listens on 127.0.0.1 at the given port (the program reads LICENSE_SERVER_HOST, default
 * 127.0.0.1, and LICENSE_SERVER_PORT, default 50053). Protocol of CoreWorker, one line each way:
 *   request:  COMMAND \t base64(licence code) \t base64(password) \t session \t input events
 *             (COMMAND: START opens a session, CHECK only checks, ALIVE keeps the session, LOGOUT)
 *   answer:   code \t session \t message
 *             (codes: 18 valid, 6 valid, 2 valid but all instances busy, 3 no active instance or
 *              trial over, 4 licence expired, 5 order to restart the program, other: not valid)
 * This stand-in answers 3 when no code is given and 1 (not valid) otherwise, with no session.
 *
 * Run: java licence.LicenceServer [port]
 */
package licence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

	/** Starts the server on a daemon thread; port 0 takes a free port (see getLocalPort()). */
	public static ServerSocket start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
					String[] request = String.valueOf(in.readLine()).split("\t", -1);
					boolean noCode = request.length < 2 || request[1].isEmpty();
					out.println(noCode ? "3\t\tA licença de teste já não é válida."
							: "1\t\tA licença não é válida.");
				} catch (IOException e) {
					// closed or broken connection: next one
				}
			}
		}, "licence-server");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 50053);
		System.out.println("licence stand-in on 127.0.0.1:" + server.getLocalPort());
		Thread.currentThread().join();
	}
}
