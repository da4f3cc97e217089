package com.neusoft.gopayny.insurance.net;

import com.neusoft.gopayny.insurance.data.PersonInfoEntity;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The account's insured persons. Replies come raw, for an NCallback to parse: a PersonInfoEntity,
 * a list of them for getPersonList, or an empty body where there is no person to give.
 */
public interface InsuranceNetOperate {

	@GET("/insurance/default")
	void getDefaultPerson(Callback<Response> callback);

	@GET("/insurance/list")
	void getPersonList(Callback<Response> callback);

	@POST("/insurance/add")
	void addPerson(@Body PersonInfoEntity person, Callback<Response> callback);

	@POST("/insurance/auth")
	void authPerson(@Body PersonInfoEntity person, Callback<Response> callback);

	@POST("/ecard/apply")
	void applyECard(@Body PersonInfoEntity person, Callback<Response> callback);
}
