/*
 * Replacement for NoHttp (not served by a registry): a request with its form parameters.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only the URL, the method and string form parameters; NoHttp's request also carries headers
 * and cache settings.
 */
public class Request<T> {
	private final String url;
	private final RequestMethod method;
	private final Map<String, String> params = new LinkedHashMap<>();

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public Request<T> add(String key, String value) {
		params.put(key, value == null ? "" : value);
		return this;
	}

	public String url() {
		return url;
	}

	public RequestMethod getRequestMethod() {
		return method;
	}

	/**
	 * The parameters url-encoded as a form body.
	 */
	String formBody() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
