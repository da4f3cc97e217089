/*
 * Collects a name and a card number, checks that both are filled, then posts a new person and
 * returns the server's reply to the caller. initView finds the fields before initEvent wires the
 * button that reads them. A validation failure sends no request. A server failure shows its raw
 * reply and leaves the form open with its input.
 */
package com.neusoft.gopayny.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.base.net.NCallback;
import com.neusoft.gopayny.base.net.NRestAdapter;
import com.neusoft.gopayny.base.utils.StrUtil;
import com.neusoft.gopayny.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayny.core.ui.activity.SiActivity;
import com.neusoft.gopayny.function.actionbar.SiActionBar;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * Adds an insured person to the account (OperaterType add) and returns them as extra
 * "personInfoEntity" with RESULT_OK. Leaving returns RESULT_CANCELED.
 */
public class InsuranceBaseInfoActivity extends SiActivity {

	/**
	 * Kept as fields because the click handler reads them long after creation.
	 */
	private EditText editTextName;
	private EditText editTextCardNo;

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
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextCardNo = (EditText) findViewById(R.id.editTextCardNo);
	}

	@Override
	protected void initData() {
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			public void onClick(View v) {
				// The title bar's back goes through onBackPressed; with no setResult, the caller
				// sees RESULT_CANCELED.
				onBackPressed();
			}
		}, "添加参保人");
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonInfoEntity person = new PersonInfoEntity();
				person.setName(editTextName.getText().toString().trim());
				person.setSiCardNo(editTextCardNo.getText().toString().trim());
				// Both trimmed values must pass StrUtil.isNotEmpty, and a value of only spaces
				// trims to empty. For example, name "赵六" with an empty card number shows the toast
				// and sends nothing.
				if (!StrUtil.isNotEmpty(person.getName()) || !StrUtil.isNotEmpty(person.getSiCardNo())) {
					Toast.makeText(InsuranceBaseInfoActivity.this, "请填写姓名和社会保障卡号", Toast.LENGTH_LONG).show();
					return;
				}
				save(person);
			}
		});
	}

	/**
	 * Builds a new client on each call from the base URL and a cookie store made from this
	 * activity.
	 */
	private void save(PersonInfoEntity person) {
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class).setCookie(new PersistentCookieStore(this)).create();
		netOperate.addPerson(person, new NCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
				// Returns the server's entity rather than the one built from the form, so fields
				// the form never sets, such as id, can come from the reply.
				setResult(RESULT_OK, new Intent().putExtra("personInfoEntity", response));
				finish();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable e) {
				// The form keeps its input, so the user can correct it and submit again.
				Toast.makeText(InsuranceBaseInfoActivity.this, rawResponse, Toast.LENGTH_LONG).show();
			}
		});
	}
}
