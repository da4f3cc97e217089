/*
 * Lists the account's insured persons by name and, in select mode, returns the one tapped.
 * initData attaches an adapter over the still-empty names list, then requests the persons. The
 * reply fills persons and names together and refreshes the list. A tap looks the person up by
 * position in persons, so the two lists must stay aligned. Outside select mode, taps do nothing.
 */
package com.neusoft.gopayny.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.base.net.NCallback;
import com.neusoft.gopayny.base.net.NRestAdapter;
import com.neusoft.gopayny.base.utils.BusProvider;
import com.neusoft.gopayny.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayny.core.ui.activity.SiActivity;
import com.neusoft.gopayny.function.actionbar.SiActionBar;
import com.neusoft.gopayny.hrss.adapter.KeyMapAdapter;
import com.neusoft.gopayny.hrss.data.KeyMapObject;
import com.neusoft.gopayny.insurance.data.AgentEvent;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.insurance.net.InsuranceNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * The account's insured persons. In select mode (extra "isSelectMode") a tap returns the person as
 * extra "PersonInfoEntity" with RESULT_OK; a caller that passed "REQUEST_CODE" gets it as an
 * AgentEvent on the bus too.
 */
public class InsuranceManagementActivity extends SiActivity {

	public enum OperaterType {
		add
	}

	private ListView listViewPersons;
	/**
	 * Parallel to names: index i here is the person whose id and name sit at index i there, which
	 * lets onItemClick turn a row position into its entity.
	 */
	private final List<PersonInfoEntity> persons = new ArrayList<PersonInfoEntity>();
	private final List<KeyMapObject> names = new ArrayList<KeyMapObject>();
	private KeyMapAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_list);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		listViewPersons = (ListView) findViewById(R.id.popuplistView);
	}

	@Override
	protected void initData() {
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		}, "选择参保人");
		// The adapter wraps names itself, so rows added later show after notifyDataSetChanged
		// without a new adapter.
		listAdapter = new KeyMapAdapter(this, names);
		listViewPersons.setAdapter(listAdapter);
		InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class).setCookie(new PersistentCookieStore(this)).create();
		netOperate.getPersonList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> response) {
				// Appends to both lists in the same step to keep them aligned. Each row's key is
				// the person's id and its shown value is the name.
				for (PersonInfoEntity person : response) {
					persons.add(person);
					names.add(new KeyMapObject(person.getId(), person.getName()));
				}
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable e) {
				// On failure the list stays empty and the raw reply is shown.
				Toast.makeText(InsuranceManagementActivity.this, rawResponse, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void initEvent() {
		listViewPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!getIntent().getBooleanExtra("isSelectMode", false)) {
					return;
				}
				Intent data = new Intent();
				// The key is "PersonInfoEntity", capitalised unlike the "personInfoEntity" used by
				// the add and auth screens, so readers must use this exact spelling.
				data.putExtra("PersonInfoEntity", persons.get(position));
				setResult(RESULT_OK, data);
				// Listeners on the bus get the same data with RESULT_OK. The 0 default never
				// applies because the extra is checked first.
				if (getIntent().hasExtra("REQUEST_CODE")) {
					BusProvider.getInstance().post(new AgentEvent(getIntent().getIntExtra("REQUEST_CODE", 0), RESULT_OK, data));
				}
				finish();
			}
		});
	}
}
