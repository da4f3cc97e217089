/*
 * Shows a passed person read-only and, on the button, asks the server to verify them, then hands
 * the server's reply back to the caller. onCreate runs initView, initData and initEvent in that
 * order. initView must come first because it sets personInfo, which the click handler later sends.
 * A failed request only shows a toast, so the screen stays open for another try.
 */
package com.neusoft.gopayny.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.base.net.NCallback;
import com.neusoft.gopayny.base.net.NRestAdapter;
import com.neusoft.gopayny.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayny.core.ui.activity.SiActivity;
import com.neusoft.gopayny.function.actionbar.SiActionBar;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * Has the person of extra "personInfoEntity" verified by the server and returns them,
 * authenticated, as extra "personInfoEntity" with RESULT_OK. Leaving returns RESULT_CANCELED.
 */
public class InsuranceAuthInfoActivity extends SiActivity {

	private PersonInfoEntity personInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_info);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		// The caller must supply this extra; without it personInfo is null and the getName call
		// below throws.
		personInfo = (PersonInfoEntity) getIntent().getSerializableExtra("personInfoEntity");
		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		EditText editTextCardNo = (EditText) findViewById(R.id.editTextCardNo);
		editTextName.setText(personInfo.getName());
		// Both fields are disabled, and nothing reads them back, so the person submitted is
		// exactly the one passed in.
		editTextName.setEnabled(false);
		editTextCardNo.setText(personInfo.getSiCardNo());
		editTextCardNo.setEnabled(false);
		((Button) findViewById(R.id.buttonOkay)).setText("提交认证");
	}

	@Override
	protected void initData() {
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			public void onClick(View v) {
				// Back from the title bar goes through onBackPressed; with no setResult, the
				// caller gets RESULT_CANCELED.
				onBackPressed();
			}
		}, "实名认证");
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh client is built on every tap from the base URL and a cookie store made
				// from this activity.
				InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(InsuranceAuthInfoActivity.this,
						HttpHelper.loadBaseHttpUrl(InsuranceAuthInfoActivity.this), InsuranceNetOperate.class)
						.setCookie(new PersistentCookieStore(InsuranceAuthInfoActivity.this)).create();
				netOperate.authPerson(personInfo, new NCallback<PersonInfoEntity>(InsuranceAuthInfoActivity.this,
						new TypeReference<PersonInfoEntity>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
						// The caller receives the entity the server returned, not personInfo, so
						// whatever the reply holds replaces the local copy.
						setResult(RESULT_OK, new Intent().putExtra("personInfoEntity", response));
						finish();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse,
							Throwable e) {
						// The raw reply is the message shown; the button stays active, so tapping
						// it again retries.
						Toast.makeText(InsuranceAuthInfoActivity.this, rawResponse, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
}
