/*
 * gRPC bindings for a service named ResolveRequest with one unary method, GetResponse, which takes
 * Service.RequestInfo and returns Service.ResponseInfo. The method descriptor and the service
 * descriptor are each built once, on first use, with double-checked locking on volatile fields.
 * They are shared by the async, blocking and future client stubs and by the server base class. A
 * server subclasses ResolveRequestImplBase and overrides getResponse, and bindService routes
 * incoming calls through MethodHandlers by integer method id. The descriptor suppliers expose the
 * protobuf schema from Service.getDescriptor() for reflection.
 */
package net.dalranor.utils;

public final class ResolveRequestGrpc {

	/**
	 * Only static members and nested classes are used, so instances are never created.
	 */
	private ResolveRequestGrpc() {}

	/**
	 * The descriptor builder below passes the literal "ResolveRequest" to generateFullMethodName,
	 * and the descriptor suppliers look it up by name as well. Renaming the service means changing
	 * all three places together.
	 */
	public static final String SERVICE_NAME = "ResolveRequest";

	// Static method descriptors that strictly reflect the proto.
	private static volatile io.grpc.MethodDescriptor<Service.RequestInfo,
	net.dalranor.utils.Service.ResponseInfo> getGetResponseMethod;

	@io.grpc.stub.annotations.RpcMethod(
			fullMethodName = SERVICE_NAME + '/' + "GetResponse",
			requestType = Service.RequestInfo.class,
			responseType = Service.ResponseInfo.class,
			methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
	public static io.grpc.MethodDescriptor<Service.RequestInfo,
	Service.ResponseInfo> getGetResponseMethod() {
		// Reads the volatile field into a local so the fast path takes no lock once the descriptor
		// exists. If two threads make the first call together, only the one that finds it still
		// null inside the lock builds it, and the other returns that same instance.
		io.grpc.MethodDescriptor<Service.RequestInfo, Service.ResponseInfo> getGetResponseMethod;
		if ((getGetResponseMethod = ResolveRequestGrpc.getGetResponseMethod) == null) {
			synchronized (ResolveRequestGrpc.class) {
				if ((getGetResponseMethod = ResolveRequestGrpc.getGetResponseMethod) == null) {
					// The field and the local are assigned together, so the caller gets exactly
					// the instance that was published.
					ResolveRequestGrpc.getGetResponseMethod = getGetResponseMethod =
							io.grpc.MethodDescriptor.<Service.RequestInfo, Service.ResponseInfo>newBuilder()
							.setType(io.grpc.MethodDescriptor.MethodType.UNARY)
							.setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
									"ResolveRequest", "GetResponse"))
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
									Service.RequestInfo.getDefaultInstance()))
							.setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
									Service.ResponseInfo.getDefaultInstance()))
							.setSchemaDescriptor(new ResolveRequestMethodDescriptorSupplier("GetResponse"))
							.build();
				}
			}
		}
		return getGetResponseMethod;
	}

	/**
	 * Creates a new async stub that supports all call types for the service
	 */
	public static ResolveRequestStub newStub(io.grpc.Channel channel) {
		return new ResolveRequestStub(channel);
	}

	/**
	 * Creates a new blocking-style stub that supports unary and streaming output calls on the service
	 */
	public static ResolveRequestBlockingStub newBlockingStub(
			io.grpc.Channel channel) {
		return new ResolveRequestBlockingStub(channel);
	}

	/**
	 * Creates a new ListenableFuture-style stub that supports unary calls on the service
	 */
	public static ResolveRequestFutureStub newFutureStub(
			io.grpc.Channel channel) {
		return new ResolveRequestFutureStub(channel);
	}

	/**
	 * Unless overridden, getResponse answers every call with an UNIMPLEMENTED status.
	 */
	public static abstract class ResolveRequestImplBase implements io.grpc.BindableService {

		public void getResponse(Service.RequestInfo request,
				io.grpc.stub.StreamObserver<Service.ResponseInfo> responseObserver) {
			io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetResponseMethod(), responseObserver);
		}

		/**
		 * Final, so subclasses cannot change how the method is registered. The handler carries
		 * METHODID_GET_RESPONSE and calls back into this instance's getResponse.
		 */
		@java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
			return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
					.addMethod(
							getGetResponseMethod(),
							io.grpc.stub.ServerCalls.asyncUnaryCall(
									new MethodHandlers<
									Service.RequestInfo,
									Service.ResponseInfo>(
											this, METHODID_GET_RESPONSE)))
					.build();
		}
	}

	public static final class ResolveRequestStub extends io.grpc.stub.AbstractStub<ResolveRequestStub> {
		private ResolveRequestStub(io.grpc.Channel channel) {
			super(channel);
		}

		private ResolveRequestStub(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			super(channel, callOptions);
		}

		/**
		 * AbstractStub's with... methods call build to create copies that carry new CallOptions,
		 * such as a deadline. The channel is kept and the stub type is preserved.
		 */
		@java.lang.Override
		protected ResolveRequestStub build(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			return new ResolveRequestStub(channel, callOptions);
		}

		public void getResponse(Service.RequestInfo request,
				io.grpc.stub.StreamObserver<Service.ResponseInfo> responseObserver) {
			// Returns at once, and the response or error arrives later through responseObserver.
			io.grpc.stub.ClientCalls.asyncUnaryCall(
					getChannel().newCall(getGetResponseMethod(), getCallOptions()), request, responseObserver);
		}
	}

	public static final class ResolveRequestBlockingStub extends io.grpc.stub.AbstractStub<ResolveRequestBlockingStub> {
		private ResolveRequestBlockingStub(io.grpc.Channel channel) {
			super(channel);
		}

		private ResolveRequestBlockingStub(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			super(channel, callOptions);
		}

		@java.lang.Override
		protected ResolveRequestBlockingStub build(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			return new ResolveRequestBlockingStub(channel, callOptions);
		}

		/**
		 * Waits on the calling thread. A failed call surfaces as StatusRuntimeException.
		 */
		public Service.ResponseInfo getResponse(Service.RequestInfo request) {
			return io.grpc.stub.ClientCalls.blockingUnaryCall(
					getChannel(), getGetResponseMethod(), getCallOptions(), request);
		}
	}

	public static final class ResolveRequestFutureStub extends io.grpc.stub.AbstractStub<ResolveRequestFutureStub> {
		private ResolveRequestFutureStub(io.grpc.Channel channel) {
			super(channel);
		}

		private ResolveRequestFutureStub(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			super(channel, callOptions);
		}

		@java.lang.Override
		protected ResolveRequestFutureStub build(io.grpc.Channel channel,
				io.grpc.CallOptions callOptions) {
			return new ResolveRequestFutureStub(channel, callOptions);
		}

		public com.google.common.util.concurrent.ListenableFuture<Service.ResponseInfo> getResponse(
				Service.RequestInfo request) {
			// The returned future completes with the response or fails with the call's error
			// status.
			return io.grpc.stub.ClientCalls.futureUnaryCall(
					getChannel().newCall(getGetResponseMethod(), getCallOptions()), request);
		}
	}

	/**
	 * The only method id. Any new method needs its own id and a matching case in MethodHandlers.
	 */
	private static final int METHODID_GET_RESPONSE = 0;

	/**
	 * Implements all four handler interfaces, but only the unary invoke is reached. The streaming
	 * invoke throws for every id because the service defines no streaming methods.
	 */
	private static final class MethodHandlers<Req, Resp> implements
	io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
	io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
	io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
	io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
		private final ResolveRequestImplBase serviceImpl;
		private final int methodId;

		MethodHandlers(ResolveRequestImplBase serviceImpl, int methodId) {
			this.serviceImpl = serviceImpl;
			this.methodId = methodId;
		}

		@java.lang.Override
		@java.lang.SuppressWarnings("unchecked")
		public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
			switch (methodId) {
			case METHODID_GET_RESPONSE:
				serviceImpl.getResponse((Service.RequestInfo) request,
						(io.grpc.stub.StreamObserver<Service.ResponseInfo>) responseObserver);
				break;
			default:
				// Reached only if a handler was built with an id that has no case.
				throw new AssertionError();
			}
		}

		@java.lang.Override
		@java.lang.SuppressWarnings("unchecked")
		public io.grpc.stub.StreamObserver<Req> invoke(
				io.grpc.stub.StreamObserver<Resp> responseObserver) {
			switch (methodId) {
			default:
				throw new AssertionError();
			}
		}
	}

	/**
	 * Loads the file descriptor from Service.getDescriptor() and finds the service by name.
	 * findServiceByName returns null when no service has that name.
	 */
	private static abstract class ResolveRequestBaseDescriptorSupplier
	implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
		ResolveRequestBaseDescriptorSupplier() {}

		@java.lang.Override
		public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
			return Service.getDescriptor();
		}

		@java.lang.Override
		public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
			return getFileDescriptor().findServiceByName("ResolveRequest");
		}
	}

	/**
	 * Serves as the service-level schema descriptor in getServiceDescriptor.
	 */
	private static final class ResolveRequestFileDescriptorSupplier
	extends ResolveRequestBaseDescriptorSupplier {
		ResolveRequestFileDescriptorSupplier() {}
	}

	private static final class ResolveRequestMethodDescriptorSupplier
	extends ResolveRequestBaseDescriptorSupplier
	implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
		private final String methodName;

		ResolveRequestMethodDescriptorSupplier(String methodName) {
			this.methodName = methodName;
		}

		@java.lang.Override
		public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
			// Looks the method up by name on every call instead of caching it.
			return getServiceDescriptor().findMethodByName(methodName);
		}
	}

	/**
	 * Built on first use, with the same double-checked locking as the method descriptor.
	 */
	private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

	public static io.grpc.ServiceDescriptor getServiceDescriptor() {
		io.grpc.ServiceDescriptor result = serviceDescriptor;
		if (result == null) {
			synchronized (ResolveRequestGrpc.class) {
				result = serviceDescriptor;
				if (result == null) {
					// getGetResponseMethod may take the same class lock inside this one. Java
					// monitors are reentrant, so the nested locking cannot deadlock.
					serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
							.setSchemaDescriptor(new ResolveRequestFileDescriptorSupplier())
							.addMethod(getGetResponseMethod())
							.build();
				}
			}
		}
		return result;
	}
}
