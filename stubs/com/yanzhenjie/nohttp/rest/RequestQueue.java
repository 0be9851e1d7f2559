/*
 * Replacement for NoHttp (not served by a registry): runs string requests over HTTP on a worker
 * thread and calls back on the main thread.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests start at once, without a start call, and are never cancelled; only GET and POST string
 * requests are handled.
 */
public class RequestQueue {
	private static final int TIMEOUT_MS = 10000;
	/**
	 * One worker runs the requests one after another, in the order they are added, while NoHttp's
	 * default queue runs several at the same time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void add(final int what, final Request<String> request, final OnResponseListener<String> listener) {
		mainHandler.post(() -> listener.onStart(what));
		executor.execute(() -> {
			Response<String> response = execute(request);
			mainHandler.post(() -> {
				if (response.getException() == null && response.responseCode() / 100 == 2) {
					listener.onSucceed(what, response);
				} else {
					listener.onFailed(what, response);
				}
				listener.onFinish(what);
			});
		});
	}

	private Response<String> execute(Request<String> request) {
		HttpURLConnection connection = null;
		try {
			String body = request.formBody();
			boolean post = request.getRequestMethod() == RequestMethod.POST;
			String url = post || body.isEmpty() ? request.url() : request.url() + "?" + body;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(request.getRequestMethod().name());
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new Response<>(code, read(in), null);
		} catch (IOException e) {
			return new Response<>(-1, null, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return out.toString("UTF-8");
		}
	}
}
