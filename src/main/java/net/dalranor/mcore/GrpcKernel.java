package net.dalranor.mcore;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import net.dalranor.mbdata.Globals;
import net.dalranor.utils.ResolveRequestGrpc;
import net.dalranor.utils.Service;

/**
 * Client of the calculation server (gRPC service ResolveRequest): the commands go as JSON text and
 * the answers come back as JSON text. The server listens on this machine (127.0.0.1) at the port
 * of the preference CALC_SERVER_PORT.
 */
public class GrpcKernel {

	private static final int DEFAULT_PORT = 50051;

	private static ManagedChannel mChannel = null;
	private static ResolveRequestGrpc.ResolveRequestBlockingStub mClient = null;

	/**
	 * Starts the calculation server shipped with the program (class calc.CalcServer, static
	 * start(int port)) when it is there; otherwise one is expected to be running already.
	 */
	public static void startRemoteServer() {
		try {
			Class<?> server = Class.forName("calc.CalcServer");
			// start is static, so invoke takes null as the target; the server gets the same
			// preference port the client connects to.
			server.getMethod("start", int.class).invoke(null, getPort());
		} catch (ClassNotFoundException e) {
			// no server in the program
		} catch (Exception e) {
			// Anything else (no static start(int), or an exception thrown inside start) is
			// reported, and later calls still try to connect to the port.
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	private static int getPort() {
		return Globals.pref.getIntegerPreference("CALC_SERVER_PORT", DEFAULT_PORT);
	}

	/**
	 * Sends the command with its JSON data and waits for the JSON answer. The connection is made
	 * on the first call.
	 */
	public static synchronized String resolveCommand(String json, int cmd) {
		// The channel is built on the first call and reused after that. closeConnection clears it,
		// so the next call reconnects and reads the port preference again.
		if (mClient == null) {
			mChannel = ManagedChannelBuilder.forAddress("127.0.0.1", getPort()).usePlaintext().build();
			mClient = ResolveRequestGrpc.newBlockingStub(mChannel);
		}
		Service.RequestInfo request = Service.RequestInfo.newBuilder().setCommand(cmd).setJson(json).build();
		// This is a blocking call: it holds the class lock until the server answers, so concurrent
		// callers wait in turn.
		return mClient.getResponse(request).getJson();
	}

	public static synchronized void closeConnection() {
		if (mChannel != null) {
			mChannel.shutdownNow();
			mChannel = null;
			mClient = null;
		}
	}
}
