/*
 * Builds a new DefaultHttpClient on every call, with both the connection timeout and the socket
 * read timeout set to 50000 ms. No client or connection pool is shared between calls.
 */
package com.valrato.customs.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 上传文件用的HttpClient
 */
public class HttpClientHelper {
	private static final int TIMEOUT = 50000;

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
