/*
 * Sends one request for the account's default person and forwards the outcome to two abstract
 * hooks that a subclass supplies. getData builds the client. The callback, typed to
 * PersonInfoEntity, hands success to onGetDataSuccess and passes failure, with all its arguments,
 * to onGetDataError.
 */
package com.neusoft.gopayny.insurance.utils;

import android.app.Activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.base.net.NCallback;
import com.neusoft.gopayny.base.net.NRestAdapter;
import com.neusoft.gopayny.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * Fetches the account's default insured person.
 */
public abstract class DefaultInsuranceAgent {

	/**
	 * Serves as context for the client, the cookie store and the callback.
	 */
	private final Activity activity;

	public DefaultInsuranceAgent(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param entity the default person, or null when the account has none yet
	 */
	protected abstract void onGetDataSuccess(PersonInfoEntity entity);

	protected abstract void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawResponse,
			Throwable e);

	/**
	 * Nothing is cached; each call sends its own request and leads to its own hook call.
	 */
	public void getData() {
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(activity,
				HttpHelper.loadBaseHttpUrl(activity), InsuranceNetOperate.class)
				.setCookie(new PersistentCookieStore(activity)).create();
		netOperate.getDefaultPerson(new NCallback<PersonInfoEntity>(activity, new TypeReference<PersonInfoEntity>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
				onGetDataSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse,
					Throwable e) {
				// All failure details pass through unchanged for the subclass to report.
				onGetDataError(statusCode, headers, errorCode, rawResponse, e);
			}
		});
	}
}
