/*
 * The two request methods: UrlRequest sends parameters in the query string for GET and in a form
 * body for POST.
 */
package com.brareno.core.internal.request;

public enum HttpMethod {
	GET, POST
}
