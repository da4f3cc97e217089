/*
 * Only create reads the fields, so setCookie must be called before it for the store to apply. A
 * service that has already been built keeps whatever client it was created with.
 */
package com.neusoft.gopayny.base.net;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

/**
 * Builds a Retrofit service of type T against baseUrl, over OkHttp, with an optional cookie store.
 */
public class NRestAdapter<T> {

	private final String baseUrl;
	private final Class<T> service;
	private CookieStore cookieStore;

	public NRestAdapter(Context context, String baseUrl, Class<T> service) {
		this.baseUrl = baseUrl;
		this.service = service;
	}

	public NRestAdapter<T> setCookie(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/**
	 * Each call builds a new OkHttpClient and RestAdapter. Several services created from one
	 * adapter share cookies only through the store passed to setCookie.
	 */
	public T create() {
		OkHttpClient client = new OkHttpClient();
		if (null != cookieStore) {
			// ACCEPT_ALL hands every cookie the server sends to the store's add, whatever its
			// domain.
			client.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
		}
		return new RestAdapter.Builder().setEndpoint(baseUrl).setClient(new OkClient(client))
				.setConverter(new JacksonConverter()).build().create(service);
	}
}
