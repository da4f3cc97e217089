/*
 * Posts the person to the server's applyECard call, over a client whose cookies go to the
 * persistent store, and routes the reply to one of three abstract hooks. startCheck only starts
 * the request; the hooks run later from the NCallback. A blank success body means the local flow,
 * a parsed person means success, and every failure NCallback reports, parse errors included,
 * reaches onApplyError.
 */
package com.neusoft.gopayny.ecard.util;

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
 * Applies a person's electronic social-security card, which authenticates them. A person without
 * one goes through the local flow (the auth screen) instead.
 */
public abstract class ECardAgent {

	private final Activity activity;
	private final PersonInfoEntity person;

	public ECardAgent(Activity activity, PersonInfoEntity person) {
		this.activity = activity;
		this.person = person;
	}

	/**
	 * The person holds no electronic card.
	 */
	protected abstract void onLocalFlow();

	/**
	 * @param personInfoEntity the person, now authenticated
	 */
	protected abstract void onApplySuccess(PersonInfoEntity personInfoEntity);

	protected abstract void onApplyError(int statusCode, List<Header> headers, int errorCode, String rawResponse,
			Throwable e);

	public void startCheck() {
		// A new adapter, client and cookie store are built on each call, so the saved cookies are
		// read back from preferences every time.
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(activity,
				HttpHelper.loadBaseHttpUrl(activity), InsuranceNetOperate.class)
				.setCookie(new PersistentCookieStore(activity)).create();
		netOperate.applyECard(person, new NCallback<PersonInfoEntity>(activity, new TypeReference<PersonInfoEntity>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
				// A null response comes from a blank body, which NCallback turns into null instead
				// of parsing it.
				if (null == response) {
					onLocalFlow();
				} else {
					onApplySuccess(response);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse,
					Throwable e) {
				// errorCode is a RetrofitError.Kind ordinal; CONVERSION also covers a success body
				// that would not parse.
				onApplyError(statusCode, headers, errorCode, rawResponse, e);
			}
		});
	}
}
