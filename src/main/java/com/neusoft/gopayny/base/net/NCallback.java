package com.neusoft.gopayny.base.net;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Receives a raw Retrofit reply and parses its body into T with Jackson. An empty body gives null.
 * errorCode in onFailure is the ordinal of the RetrofitError.Kind, and rawResponse the reply's
 * body text, or the error's message when no reply came.
 */
public abstract class NCallback<T> implements Callback<Response> {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final TypeReference<T> typeReference;

	public NCallback(Context context, TypeReference<T> typeReference) {
		this.typeReference = typeReference;
	}

	public abstract void onSuccess(int statusCode, List<Header> headers, T response);

	public abstract void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse,
			Throwable e);

	@Override
	public void success(Response response, Response raw) {
		String body = null;
		try {
			body = readBody(response);
			T result = body.trim().isEmpty() ? null : MAPPER.<T>readValue(body, typeReference);
			onSuccess(response.getStatus(), response.getHeaders(), result);
		} catch (IOException e) {
			onFailure(response.getStatus(), response.getHeaders(), RetrofitError.Kind.CONVERSION.ordinal(), body, e);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		Response response = error.getResponse();
		String body = null;
		try {
			body = readBody(response);
		} catch (IOException e) {
			// The reply's body could not be read; the error's message stands in below.
		}
		onFailure(null == response ? 0 : response.getStatus(), null == response ? null : response.getHeaders(),
				error.getKind().ordinal(), null == body ? error.getMessage() : body, error);
	}

	private static String readBody(Response response) throws IOException {
		if (null == response || null == response.getBody()) {
			return null == response ? null : "";
		}
		InputStream in = response.getBody().in();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
