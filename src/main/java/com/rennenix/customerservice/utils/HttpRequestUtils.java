/*
 * Sends form-encoded POST requests to the service through one AsyncHttpClient. Each post_req call
 * adds a "sign" parameter built from the secret and the caller's parameters sorted by name, plus
 * the stored token and a fixed app type. The token and any timeout settings live on the instance
 * and apply to every later request from it.
 */
package com.rennenix.customerservice.utils;

import android.content.Context;

import com.amap.api.services.a.bn;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpRequestUtils {
	private AsyncHttpClient client;
	/**
	 * Sent unchanged with every post_req call, and null until setToken is called.
	 */
	private String token;

	public HttpRequestUtils() {
		super();
		client = new AsyncHttpClient() {
			// Each request gets a context of its own: in the client's shared one, two requests
			// running at once read each other's connection, and one fails as "shut down".
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setClientOutTime(int times) {
		client.setTimeout(times);
	}

	public void post_req(String path, HashMap<String, String> paramsmap,
			AsyncHttpResponseHandler responseHandler) {
		final RequestParams params = new RequestParams();
		// One single-entry map per parameter, so the pairs can be sorted by name whatever order
		// the HashMap gives.
		ArrayList<HashMap<String, String>> paramslist = new ArrayList<HashMap<String, String>>();
		Set<String> keys = paramsmap.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			params.put(key, paramsmap.get(key));
			final HashMap<String, String> itemmap = new HashMap<String, String>();
			itemmap.put(key, paramsmap.get(key));
			paramslist.add(itemmap);
		}
		Collections.sort(paramslist, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> o1,
					HashMap<String, String> o2) {
				// Each map holds exactly one key, so this compares strings such as "[a]" with
				// "[b]", which puts the pairs in key-name order.
				return o1.keySet().toString()
						.compareTo(o2.keySet().toString());
			}
		});
		// Sign: the MD5 of the secret followed by name+value of each parameter, sorted by name,
		// so that the secret itself is never sent
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, String> param : paramslist) {
			// Strips the brackets from "[key]" to get the bare name back for the lookup.
			String paramname = param.keySet().toString()
					.replaceAll("\\[", "")
					.replaceAll("\\]", "");
			System.out.println(paramname);
			String paramvalue = param.get(paramname);
			sb.append(paramname + paramvalue);
		}
		// For example, {b=2, a=1} sorts to a, b and gives the secret followed by "a1b2"; an empty
		// map signs the secret alone.
		String signString = StaticStrings.GSYH_SECRET + sb.toString();

		// sign, token and apptype are added after the signing string is built, so none of them is
		// part of it.
		params.put("sign", bn.b(signString));
		params.put("token", token);
		params.put("apptype", "weixiuduan");
		client.post(StaticStrings.GSYS_SERVICE + path, params, responseHandler);

	}

	public void check_network(String url, HashMap<String, String> paramsmap,
			AsyncHttpResponseHandler responseHandler) {
		final RequestParams params = new RequestParams();
		// The setting stays on the shared client, so later post_req calls also use this 2000 ms
		// connect timeout.
		client.setConnectTimeout(2000);
		client.post(url, params, responseHandler);

	}
}
