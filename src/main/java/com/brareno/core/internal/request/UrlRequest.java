/*
 * Sends one call to the platform server over HttpURLConnection and turns the answer into a result.
 * execute builds the URL from PPConfig.serverUrl and path, sends params as a query or form body,
 * reads the whole body, lets unwrap check resultCode, and passes the result value to parse, which
 * subclasses such as CompositeUrlRequest override. encode, toParam and toJson format values the
 * same way for query strings and composite items.
 */
package com.brareno.core.internal.request;

import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.Util;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the platform server: the API, its parameters (values of type P) and the result T
 * that the API's JSON becomes. The server answers {"resultCode": 0, "result": ...}; any other
 * result code becomes an ApiFailException, any HTTP status but 200 a RequestFailException.
 */
public class UrlRequest<T, P> {
	public static final String HEADER_TOKEN = "X-PP-Token";
	public static final String HEADER_APP = "X-PP-App";

	protected final RequestFactory api;
	protected final HttpMethod method;
	protected final String path;
	/**
	 * Never null after construction: a null argument becomes an empty LinkedHashMap.
	 */
	protected final Map<String, P> params;

	public UrlRequest(RequestFactory api, Map<String, P> params) {
		this(api, api.method, api.path, params);
	}

	protected UrlRequest(RequestFactory api, HttpMethod method, String path, Map<String, P> params) {
		this.api = api;
		this.method = method;
		this.path = path;
		this.params = params == null ? new LinkedHashMap<String, P>() : params;
	}

	/** Requests with the same key are the same call. */
	public String getKey() {
		// Parameters in a different order give a different key. Null values are skipped, so a null
		// parameter and an absent one give the same key.
		return method + " " + path + "?" + encode(params);
	}

	/** Turns the "result" of a successful answer into T. */
	@SuppressWarnings("unchecked")
	protected T parse(Object result) throws Exception {
		return (T) api.parse(result);
	}

	public T execute(PPConfig config, String token) throws Exception {
		// Checked first, so a missing server setting fails before any connection is opened.
		if (config.serverUrl == null) {
			throw new IllegalStateException("PPConfig.serverUrl is not set");
		}
		String query = encode(params);
		boolean get = method == HttpMethod.GET;
		// For POST the query goes in the body instead. A GET whose parameters are all null gets no
		// trailing question mark.
		URL url = new URL(config.serverUrl + path + (get && query.length() > 0 ? "?" + query : ""));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = null;
		try {
			// timeoutMillis bounds both connecting and each read, so a slow body can also end in
			// the TimeoutException below.
			conn.setConnectTimeout(config.timeoutMillis);
			conn.setReadTimeout(config.timeoutMillis);
			conn.setRequestMethod(method.name());
			conn.setRequestProperty(HEADER_APP, String.valueOf(config.appId));
			if (token != null) {
				conn.setRequestProperty(HEADER_TOKEN, token);
			}
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				// The POST body is the same encoded string that a GET would put in its URL.
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails here, before the body is read, so an error page
				// never reaches the JSON parser.
				throw new RequestFailException(new BasicStatusLine(HttpVersion.HTTP_1_1, status, conn.getResponseMessage()));
			}
			in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			// The body is decoded as UTF-8 and must be a JSON object, otherwise JSONException
			// reaches the caller.
			return parse(unwrap(new JSONObject(body.toString("UTF-8"))));
		} catch (SocketTimeoutException e) {
			// Only socket timeouts are translated; other IOExceptions, such as a refused
			// connection, pass through unchanged.
			throw new TimeoutException(e.getMessage());
		} finally {
			// Runs on every path, so the stream is closed and the connection released even after
			// an exception.
			Util.closeQuietly(in);
			conn.disconnect();
		}
	}

	/**
	 * Returns the "result" of an answer whose resultCode is success, and throws the matching
	 * exception for any other code.
	 */
	static Object unwrap(JSONObject answer) throws Exception {
		// getInt throws JSONException when resultCode is missing, so such an answer fails instead
		// of counting as success.
		int code = answer.getInt("resultCode");
		if (code == 0) {
			// opt gives null for a missing result, while a JSON null arrives as JSONObject.NULL.
			return answer.opt("result");
		}
		ErrorCode errorCode = ErrorCode.fromCode(code);
		Map<String, String> errorParams = new LinkedHashMap<String, String>();
		JSONObject p = answer.optJSONObject("errorParams");
		if (p != null) {
			for (Iterator<String> keys = p.keys(); keys.hasNext();) {
				String k = keys.next();
				// Every error parameter becomes a string, so the number 3 is stored as "3".
				errorParams.put(k, String.valueOf(p.get(k)));
			}
		}
		// Token expiry alone gets its own exception type; every other code becomes
		// ApiFailException.
		if (errorCode == ErrorCode.API_ERR_TOKEN_EXPIRED) {
			throw new TokenExpiredException(errorCode, errorParams);
		}
		throw new ApiFailException(errorCode, errorParams);
	}

	static String encode(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// A null value is left out entirely, so the server sees no key at all rather than
				// an empty one.
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(toParam(e.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Dates travel as epoch millis, enums as their name, id arrays comma separated. */
	static String toParam(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof long[]) {
			StringBuilder sb = new StringBuilder();
			for (long v : (long[]) value) {
				// For example, the array 3, 7, 9 becomes "3,7,9", and an empty array becomes an
				// empty string.
				sb.append(sb.length() > 0 ? "," : "").append(v);
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}

	/**
	 * Used for composite items. Values become the same strings toParam gives a query, so a Date is
	 * sent as a string of millis, not as a number.
	 */
	static JSONObject toJson(Map<String, ?> params) throws JSONException {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			if (e.getValue() != null) {
				o.put(e.getKey(), toParam(e.getValue()));
			}
		}
		return o;
	}
}
