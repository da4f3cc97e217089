package com.neusoft.gopayny.base.http;

import android.content.Context;

import com.neusoft.gopayny.R;

/**
 * Where the app's server is.
 */
public class HttpHelper {

	/**
	 * The server's base address, from the string resource base_http_url.
	 */
	public static String loadBaseHttpUrl(Context context) {
		return context.getString(R.string.base_http_url);
	}
}
