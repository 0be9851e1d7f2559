/*
 * Replacement for NoHttp (not served by a registry): the answer to a request.
 */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
	private final int responseCode;
	private final T result;
	private final Exception exception;

	Response(int responseCode, T result, Exception exception) {
		this.responseCode = responseCode;
		this.result = result;
		this.exception = exception;
	}

	public T get() {
		return result;
	}

	public int responseCode() {
		return responseCode;
	}

	public Exception getException() {
		return exception;
	}
}
