package com.neusoft.gopayny.hrss.net;

import com.neusoft.gopayny.hrss.data.XinXiangRequest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The record queries. Replies come raw, for an NCallback to parse: queryPersonalPay gives a
 * PaginationEntity of SiExtEntity, queryAccountChange a XinXiangResponse.
 */
public interface HrssNetOperate {

	@POST("/hrss/personalPay")
	void queryPersonalPay(@Body XinXiangRequest request, Callback<Response> callback);

	@POST("/hrss/accountChange")
	void queryAccountChange(@Body XinXiangRequest request, Callback<Response> callback);
}
