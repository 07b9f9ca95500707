/*
 * Stand-in for the calculation server, which can't be had. A plain gRPC server (grpc-netty-shaded)
 * on 127.0.0.1 serving ResolveRequest/GetResponse (net.dalranor.utils.ResolveRequestGrpc): each
 * request carries a command and its data as JSON, each answer is JSON computed from that data.
 *   command 1: EN 15242 ventilation of a unit (En15242: the air flows, rph, ventilators' power
 *              and energy, heat recovery, shielding and facade part);
 *   command 3: maximum U of an envelope element ({"thermalTransmittanceLimit": U}, negative when
 *              the element has no limit), from the regulation's tables that the program holds in
 *              DL118Limits.getSurroundingMaxU_2 (REH Portaria 349-B/2013 and its 2016 and 2021
 *              updates, RECS Portaria 17-A/2016 and 138-I/2021).
 * The program starts it through GrpcKernel.startRemoteServer(): start(port) with the preference
 * CALC_SERVER_PORT (default 50051). Its threads are daemon threads: it stops with the program.
 */
package calc;

import java.io.IOException;
import java.net.InetSocketAddress;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import net.dalranor.mcore.legis.Portaria2972019.OperationTypeEn;
import net.dalranor.mproj.envelope.SurroundingKernel.SurroundingConfig;
import net.dalranor.mproj.envelope.SurroundingKernel.ZoneConfig;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.ResolveRequestGrpc;
import net.dalranor.utils.Service;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class CalcServer extends ResolveRequestGrpc.ResolveRequestImplBase {

	private static Server sServer = null;

	/** Starts the server on 127.0.0.1 at that port; does nothing when it is already running. */
	public static synchronized void start(int port) throws IOException {
		if (sServer == null)
			sServer = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
					.addService(new CalcServer()).build().start();
	}

	@Override
	public void getResponse(Service.RequestInfo request, StreamObserver<Service.ResponseInfo> responseObserver) {
		JSONObject in = (JSONObject) JSONValue.parse(request.getJson());
		JSONObject out;
		if (request.getCommand() == 1) {
			out = new En15242(in).resolve();
		} else if (request.getCommand() == 3) {
			out = new JSONObject();
			out.put("thermalTransmittanceLimit", maxU(in));
		} else {
			responseObserver.onError(Status.UNIMPLEMENTED.withDescription("command " + request.getCommand())
					.asRuntimeException());
			return;
		}
		responseObserver.onNext(Service.ResponseInfo.newBuilder().setJson(out.toJSONString()).build());
		responseObserver.onCompleted();
	}

	/** Command 3: the request as EnvelopeKernel.getMaxUValue writes it. */
	static double maxU(JSONObject in) {
		ZoneConfig zone = new ZoneConfig();
		zone.mUnitType = UnitTypeEn.fromValue(integer(in, "unitType"));
		for (RegionsEn region : RegionsEn.values())
			if (region.toValue() == integer(in, "region"))
				zone.mRegion = region;
		zone.mProcessType = ProcessTypeEn.fromValue(integer(in, "processType"));
		zone.mWinterZone = "I" + integer(in, "winterZone");
		zone.mCalculationModel = CalculationModelEn.fromValue(integer(in, "calculationModel"));
		zone.mOperationType = OperationTypeEn.fromValue(integer(in, "operationType"));
		SurroundingConfig surr = new SurroundingConfig();
		surr.m_placeType = SurroundingPlaceTypeEn.fromValue(integer(in, "envelopePlace"));
		surr.m_surroundingType = SurroundingTypeEn.fromValue(integer(in, "envelopeType"));
		surr.m_isChanged = (Boolean) in.get("wasChanged");
		surr.m_withSoilElement = (Boolean) in.get("isInContactWithSoil");
		surr.m_btrValue = ((Number) in.get("btr")).doubleValue();
		surr.m_associatedSurroundingUValue = ((Number) in.get("adjacentEnvelopeUValue")).doubleValue();
		return DL118Limits.getSurroundingMaxU_2(zone, surr);
	}

	private static int integer(JSONObject aObj, String aKey) {
		return ((Number) aObj.get(aKey)).intValue();
	}
}
