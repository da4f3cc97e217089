package com.neusoft.gopayny.siquery.data;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The personal account's balance, replied as a MgwCorePersonGetCommonInfo.
 */
public interface FetchSiResult {

	@GET("/siquery/balance")
	void getBalance(@Query("personId") String personId, Callback<Response> callback);
}
