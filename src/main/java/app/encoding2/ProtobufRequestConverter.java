/*
 * Serves two roles through one set of untyped fields. As a CallAdapter it exposes a response type
 * and wraps calls with an executor, and as an encoder it serializes a Request through
 * ProtobufDataEncoderContext.
 */
package app.encoding2;

import app.encoding.EncodingException;
import app.encoding.ObjectEncoder;
import app.model.Request;
import app.network.Call;
import app.network.CallAdapter;
import app.network.CallAdapterFactory;
import app.network.ExecutorCallbackCall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executor;

@SuppressWarnings("unchecked")
public final class ProtobufRequestConverter implements CallAdapter {
	// Depending on the constructor these hold either the encoder maps and the fallback encoder,
	// or the response type, the callback executor and the factory.
	public Object encoders;
	public Object executor;
	public Object fallback;

	public ProtobufRequestConverter(Object encoders, Object executor, Object fallback) {
		this.encoders = encoders;
		this.executor = executor;
		this.fallback = fallback;
	}

	public ProtobufRequestConverter(CallAdapterFactory factory, Type responseType, Executor executor) {
		this.fallback = factory;
		this.encoders = responseType;
		this.executor = executor;
	}

	@Override
	public Type responseType() {
		// Meaningful only for an instance built with the second constructor, where this field
		// holds a Type.
		return (Type) encoders;
	}

	@Override
	public Object adapt(Call call) {
		Executor callbackExecutor = (Executor) this.executor;
		// Without an executor the call is returned unchanged; otherwise it is wrapped in an
		// ExecutorCallbackCall with that executor.
		return callbackExecutor != null
				? new ExecutorCallbackCall(callbackExecutor, call)
				: call;
	}

	public void encode(Request message, ByteArrayOutputStream output) throws IOException {
		Map objectEncoders = (Map) this.encoders;
		// Meaningful only for the first constructor: encoders must be the ObjectEncoder map,
		// executor the ValueEncoder map and fallback the fallback ObjectEncoder. A new context is
		// created per call and writes straight into output.
		var dataEncoderContext = new ProtobufDataEncoderContext(output, objectEncoders, (Map) this.executor, (ObjectEncoder) this.fallback);
		var objectEncoder = (ObjectEncoder) objectEncoders.get(Request.class);
		// Needs an encoder registered for exactly Request.class; without one EncodingException is
		// thrown before any byte is written.
		if (objectEncoder != null) {
			objectEncoder.encode(message, dataEncoderContext);
		} else {
			throw new EncodingException("No encoder for " + Request.class);
		}
	}
}
