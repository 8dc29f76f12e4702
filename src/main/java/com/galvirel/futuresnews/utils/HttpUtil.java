package com.galvirel.futuresnews.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpHost;
import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One shared asynchronous HTTP client for all requests of the app.
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// The client shares one context between its parallel requests, and this interceptor reads
		// the connection from it, which may be another request's released one. No proxy here asks
		// for authentication.
		((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
	}

	/**
	 * Sends a GET request. params may be null when the url already carries the query string.
	 * The client goes through the proxy named by the http.proxyHost / http.proxyPort system
	 * properties when they are set at the time of the call.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String proxyHost = System.getProperty("http.proxyHost");
		HttpHost proxy = null;
		if (proxyHost != null && proxyHost.length() > 0) {
			proxy = new HttpHost(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		// A null value removes the parameter, so the client connects directly again.
		client.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

		client.get(url, params, handler);
	}
}
