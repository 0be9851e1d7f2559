/*
 * Replacement for NoHttp (not served by a registry): the HTTP methods.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
	GET, POST
}
