/*
 * Replacement for NoHttp (not served by a registry): makes request queues and string requests.
 */
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {

	public static RequestQueue newRequestQueue() {
		return new RequestQueue();
	}

	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new Request<>(url, method);
	}
}
