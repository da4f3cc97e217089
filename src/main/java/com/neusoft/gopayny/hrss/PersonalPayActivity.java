/*
 * Shows a paged list of one insured person's payment records, fetched over HTTP and filtered by a
 * year (the current year or one of the two before it) and by one of four business-type codes, each
 * picked from a drop-down popup under a radio button. On start a DefaultInsuranceAgent loads the
 * person. No query runs until personInfo is set, and a person who is not authenticated first gets
 * a popup over a dimmed window that starts an ECardAgent check. Results from the select, add and
 * auth screens arrive through onActivityResult or, below Lollipop, an Otto bus event, and both go
 * to processActivityResult, which sets personInfo, retitles the screen and queries again.
 * Pull-down reloads page 1; pull-up asks for currentPage + 1 and appends.
 */
package com.neusoft.gopayny.hrss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.base.net.NCallback;
import com.neusoft.gopayny.base.net.NRestAdapter;
import com.neusoft.gopayny.base.ui.DrugLoadingDialog;
import com.neusoft.gopayny.base.utils.BusProvider;
import com.neusoft.gopayny.base.utils.DateUtil;
import com.neusoft.gopayny.base.utils.LogUtil;
import com.neusoft.gopayny.base.utils.StrUtil;
import com.neusoft.gopayny.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayny.core.ui.activity.SiActivity;
import com.neusoft.gopayny.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayny.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayny.ecard.util.ECardAgent;
import com.neusoft.gopayny.function.actionbar.SiActionBar;
import com.neusoft.gopayny.function.pagination.PaginationEntity;
import com.neusoft.gopayny.hrss.adapter.KeyMapAdapter;
import com.neusoft.gopayny.hrss.adapter.PersonalPayAdapter;
import com.neusoft.gopayny.hrss.data.KeyMapObject;
import com.neusoft.gopayny.hrss.data.SiExtEntity;
import com.neusoft.gopayny.hrss.data.XinXiangRequest;
import com.neusoft.gopayny.hrss.net.HrssNetOperate;
import com.neusoft.gopayny.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopayny.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayny.insurance.InsuranceManagementActivity;
import com.neusoft.gopayny.insurance.data.AgentEvent;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.insurance.utils.DefaultInsuranceAgent;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

/**
 * The filter fields startDate, endDate and busType and the fields personInfo and currentPage are
 * shared state: the popups and result handlers write them, and getDataList reads all of them when
 * it builds each request.
 */
public class PersonalPayActivity extends SiActivity {

	/**
	 * Request code for the add screen, which is opened when no person exists. Its result is
	 * handled exactly like code 333 from the auth screen.
	 */
	public static final int REQUEST_CODE_INSURANCE_ADD = 0x2;
	/**
	 * Below Lollipop the select screen is started without a result and gets this code as the
	 * "REQUEST_CODE" extra; on those versions the reply path is onAgentEvent.
	 */
	public static final int REQUEST_CODE_INSURANCE_SELECT = 0x1;

	private RelativeLayout layoutMain;
	private RelativeLayout layoutTitle;
	private TextView textViewTitle;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private PullToRefreshListView pullListView;
	private ListView realListView;
	private RelativeLayout emptyView;

	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private ListView listView1;
	private ListView listView2;

	private PopupWindow popupWindow1;
	private PopupWindow popupWindow2;

	/**
	 * Dates in yyyyMMdd form. They cover a whole calendar year, because updateYear always sets
	 * both together.
	 */
	private String startDate, endDate;
	private String busType;
	private PersonalPayAdapter listAdapter;
	private List<SiExtEntity> dataList = new ArrayList<SiExtEntity>();
	private PersonInfoEntity personInfo;
	private DefaultInsuranceAgent defaultInsuranceAgent;
	private DrugLoadingDialog loadingDialog;

	private final static String dateFormat = "yyyyMMdd";
	/**
	 * Last page number taken from a successful response; pull-up requests the page after it.
	 */
	private int currentPage = 1;

	private PopupWindow popupWindowNeedAuth;
	private RelativeLayout popView;
	/**
	 * Window attributes captured just before the auth popup is shown, so that its dismiss listener
	 * can put alpha back to 1.
	 */
	private WindowManager.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholders only: initData calls updateYear before any query can run.
		startDate = endDate = "0";

		setContentView(R.layout.activity_hrss_main_list);
		// Bus registration is limited to these versions, matching the unregister in onDestroy and
		// the startActivity path used for the select screen below Lollipop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			BusProvider.getInstance().register(this);
		}
		// Order matters: initData writes the radio button texts that initView looks up, and
		// initEvent builds listAdapter and calls defaultInsuranceAgent.getData, so the agent from
		// initData must already exist.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

		// The shared radio group layout is shown, with only two of its four buttons, which serve
		// as the year and type selectors.
		findViewById(R.id.radioGrouplist).setVisibility(View.VISIBLE);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);

		findViewById(R.id.radioButton3).setVisibility(View.GONE);
		findViewById(R.id.radioButton4).setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same popup layout is inflated twice, so that each popup owns its own ListView with
		// the id popuplistView.
		linearLayout1 = (LinearLayout) inflater.inflate(
				R.layout.popup_list, null);
		linearLayout2 = (LinearLayout) inflater.inflate(
				R.layout.popup_list, null);
		listView1 = (ListView) linearLayout1.findViewById(R.id.popuplistView);
		listView2 = (ListView) linearLayout2.findViewById(R.id.popuplistView);

		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		realListView = pullListView.getRefreshableView();
		// Mode BOTH makes initEvent register the two-way OnRefreshListener2.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);

		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

		popView = (RelativeLayout) inflater
				.inflate(R.layout.view_insurance_auth_need_popup, null);
	}

	@Override
	protected void initData() {
		// Index 0 gives the current year and the first business type as the defaults.
		updateYear(getYearList().get(0));
		updateBusType(getBusTypeList().get(0));
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.main_menu_fee));
		defaultInsuranceAgent = new DefaultInsuranceAgent(PersonalPayActivity.this) {
			@Override
			protected void onGetDataSuccess(final PersonInfoEntity entity) {
				// A null entity means the person has no record, so the add screen opens. Its
				// result then arrives under REQUEST_CODE_INSURANCE_ADD.
				if (null != entity) {
					personInfo = entity;
					putSiInfoData();
					if (!entity.isAuth()) {
						// The alert is posted 200 ms later. No query runs here; the list loads
						// only after the ECardAgent succeeds or a result comes back.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
							}
						}, 200);
					} else {
						getDataList(false);
					}
				} else {
					// 没有参保信息时跳转到添加页面
					Intent intent = new Intent();
					intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
					intent.setClass(PersonalPayActivity.this, InsuranceBaseInfoActivity.class);
					startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
				}
			}

			@Override
			protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
				// Only error codes from -9 to 9 with a non-empty message are toasted. Any other
				// failure leaves the screen empty and silent.
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
					Toast.makeText(PersonalPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void initEvent() {
		layoutTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title does nothing until a person has been loaded.
				if (null != personInfo) {
					Intent intent = new Intent();
					intent.putExtra("isSelectMode", true);
					intent.setClass(PersonalPayActivity.this, InsuranceManagementActivity.class);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						intent.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
						startActivity(intent);
					} else {
						startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
					}
				}
			}
		});

		radioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the other popup first keeps only one drop-down visible at a time.
				if (null != popupWindow2 && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
				}

				startPopupWindow1();
			}
		});

		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != popupWindow1 && popupWindow1.isShowing()) {
					popupWindow1.dismiss();
				}

				startPopupWindow2();
			}
		});

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				updateYear(getYearList().get(position));
				popupWindow1.dismiss();
				// Clearing first means that if this page-1 query fails, the old year's rows are
				// not left under the new label.
				clearDataList();
				// 页面刷新，查询刷新
				PersonalPayActivity.this.getDataList(false);
			}
		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Like the year list, this relies on getBusTypeList returning the same order the
				// adapter was built from.
				updateBusType(getBusTypeList().get(position));
				popupWindow2.dismiss();
				clearDataList();
				// 页面刷新，查询刷新
				PersonalPayActivity.this.getDataList(false);
			}
		});

		listAdapter = new PersonalPayAdapter(PersonalPayActivity.this, dataList);
		pullListView.setAdapter(listAdapter);
		// With mode BOTH set in initView, only the second branch runs here.
		if (pullListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					getDataList(false);
				}
			});
		} else if (pullListView.getMode() == PullToRefreshBase.Mode.BOTH) {
			pullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							getDataList(false);
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Pull-up appends the page after currentPage.
							getDataList(true);
						}
					});
		}

		// Starts loading the person; everything after this flows from onGetDataSuccess or
		// onGetDataError.
		defaultInsuranceAgent.getData();
	}

	private void updateYear(KeyMapObject object) {
		String year = object.getKey();
		// For a year key Y, the range runs from Y0101 to Y1231, which covers January 1 to December
		// 31.
		startDate = year+"0101";
		endDate = year+"1231";
		radioButton1.setText(object.getValue() + "年");
	}

	private void updateBusType(KeyMapObject object) {
		this.busType = object.getKey();
		radioButton2.setText(object.getValue());
	}

	private void startPopupWindow1() {
		if (null == popupWindow1) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Point screenSize = new Point();
			wm.getDefaultDisplay().getSize(screenSize);

			// Built on the first tap only, at full width and half the screen height; for a screen
			// 1920 pixels tall the popup is 960 pixels.
			popupWindow1 = new PopupWindow(linearLayout1, WindowManager.LayoutParams.MATCH_PARENT, screenSize.y/2);
			popupWindow1.setOutsideTouchable(true);
			popupWindow1.setTouchable(true);
			popupWindow1.setFocusable(true);
			popupWindow1.setBackgroundDrawable(new ColorDrawable());
			popupWindow1.setAnimationStyle(R.style.AnimationDropDownPop);
			popupWindow1.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An outside touch is consumed, and the dismissal is posted 100 ms later. It
					// is re-checked then, because the popup may already have been closed by
					// another path.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (null != popupWindow1 && popupWindow1.isShowing()) {
									popupWindow1.dismiss();
								}
							}
						}, 100);

						return true;
					}
					return false;
				}
			});

			KeyMapAdapter listItemAdapter = new KeyMapAdapter(PersonalPayActivity.this, getYearList());
			listView1.setAdapter(listItemAdapter);
		}

		// Each tap toggles the popup: it closes if showing, otherwise it drops 2 pixels below the
		// button.
		if (null != popupWindow1) {
			if (popupWindow1.isShowing()) {
				popupWindow1.dismiss();
			} else {
				popupWindow1.showAsDropDown(radioButton1, 0, 2);
			}
		}
	}

	private void startPopupWindow2() {
		if (null == popupWindow2) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Point screenSize = new Point();
			wm.getDefaultDisplay().getSize(screenSize);

			popupWindow2 = new PopupWindow(linearLayout2, WindowManager.LayoutParams.MATCH_PARENT, screenSize.y/2);
			popupWindow2.setOutsideTouchable(true);
			popupWindow2.setTouchable(true);
			popupWindow2.setFocusable(true);
			popupWindow2.setBackgroundDrawable(new ColorDrawable());
			popupWindow2.setAnimationStyle(R.style.AnimationDropDownPop);
			popupWindow2.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (null != popupWindow2 && popupWindow2.isShowing()) {
									popupWindow2.dismiss();
								}
							}
						}, 100);

						return true;
					}
					return false;
				}
			});

			KeyMapAdapter listItemAdapter = new KeyMapAdapter(PersonalPayActivity.this, getBusTypeList());
			listView2.setAdapter(listItemAdapter);
		}

		if (null != popupWindow2) {
			if (popupWindow2.isShowing()) {
				popupWindow2.dismiss();
			} else {
				popupWindow2.showAsDropDown(radioButton2, 0, 2);
			}
		}
	}


	/**
	 * Returns three entries whose key and label are both the four-digit year, newest first. The
	 * list is rebuilt on every call.
	 */
	private List<KeyMapObject> getYearList() {
		String year = DateUtil.getCurrentDate("yyyy");
		String year1 = DateUtil.getCurrentDateByOffset("yyyy", Calendar.YEAR, -1);
		String year2 = DateUtil.getCurrentDateByOffset("yyyy", Calendar.YEAR, -2);
		List<KeyMapObject> list = new ArrayList<KeyMapObject>();
		list.add(new KeyMapObject(year, year));
		list.add(new KeyMapObject(year1, year1));
		list.add(new KeyMapObject(year2, year2));
		return list;
	}

	/**
	 * The key is sent as busType in the request, and the value is the button label. Positions here
	 * must match those in the popup adapter.
	 */
	private List<KeyMapObject> getBusTypeList() {
		List<KeyMapObject> list = new ArrayList<KeyMapObject>();
		list.add(new KeyMapObject("31", "基本医疗保险"));
		list.add(new KeyMapObject("32", "公务员补助"));
		list.add(new KeyMapObject("33", "大病救助"));
		list.add(new KeyMapObject("51", "生育保险"));
		return list;
	}

	/**
	 * Drops the rows shown and the page loaded, before a query for a new filter or person, so that
	 * a failed query leaves none of them under the new label.
	 */
	private void clearDataList() {
		dataList.clear();
		currentPage = 0;
		listAdapter.notifyDataSetChanged();
	}

	// 获取数据
	private void getDataList(final boolean isAddToLast) {
		int currentPageLoad = 1;
		if (!isAddToLast) {
			currentPageLoad = 1;
		} else {
			// For example, with currentPage 2 a pull-up requests page 3. After clearDataList sets
			// it to 0, a pull-up requests page 1.
			currentPageLoad = currentPage + 1;
		}

		// 设置默认的cookie
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);

		HrssNetOperate netOperate = new NRestAdapter<HrssNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
				HrssNetOperate.class).setCookie(cookieStore).create();
		if (null == netOperate) {
			pullListView.onRefreshComplete();
			return;
		}

		// 参保人信息尚未加载时不查询
		if (null == personInfo) {
			// onRefreshComplete is still called, so a pull gesture made before the person loads
			// does not stay spinning.
			pullListView.onRefreshComplete();
			return;
		}

		// The dialog opens only if it is not already showing; both callbacks hide it.
		if (null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		XinXiangRequest request = new XinXiangRequest();
		request.setPersonId(personInfo.getId());
		request.setBeginDate(startDate);
		request.setEndDate(endDate);
		request.setPage(String.valueOf(currentPageLoad));
		request.setBusType(busType);

		netOperate.queryPersonalPay(request, new NCallback<PaginationEntity<SiExtEntity>>(this, new TypeReference<PaginationEntity<SiExtEntity>>(){}){
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<SiExtEntity> response) {
				// A refresh replaces the rows, while a load-more keeps them and adds the new page
				// after them.
				if (!isAddToLast) {
					dataList.clear();
				}
				// Besides a new filter or person, which resets it, currentPage changes only on
				// success, taken from the server's pageNo. A failed load-more therefore retries the
				// same page next time.
				currentPage = response.getPageNo();
				List<SiExtEntity> actualList = response.getList();

				dataList.addAll(actualList);
				listAdapter.notifyDataSetChanged();

				// Once attached, the empty view is shown by the ListView whenever the adapter has
				// no rows.
				if (dataList.isEmpty()) {
					realListView.setEmptyView(emptyView);
				}

				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				pullListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable t) {
				// Same toast filter as onGetDataError. The message is logged whatever the code.
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(PersonalPayActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(PersonalPayActivity.class.getSimpleName(), errorMsg);

				// On failure the rows already shown are kept, and the empty view is attached only
				// if there are none.
				if (dataList.isEmpty()) {
					realListView.setEmptyView(emptyView);
				}

				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				pullListView.onRefreshComplete();
			}
		});
	}

	private void putSiInfoData() {
		if (null != personInfo) {
			textViewTitle.setText(personInfo.getName());
		}
	}

	/**
	 * 展示未认证身份证弹框
	 * @param message 提示内容
	 */
	private void showNeedAuthAlert(String message, final PersonInfoEntity personInfo) {
		// Built once; later calls set its message and action and show it again.
		if (null == popupWindowNeedAuth) {

			popupWindowNeedAuth = new PopupWindow(popView);
			// The width is four fifths of the visible frame's right edge; an edge at 1080 gives
			// 864 pixels.
			popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
			popupWindowNeedAuth.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindowNeedAuth.update();
			// A background drawable with color 0, which is fully transparent, lets the back key
			// close the popup, because the popup is focusable.
			popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowNeedAuth.setOutsideTouchable(false);
			popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
			popupWindowNeedAuth.setFocusable(true);
			// Outside touches are swallowed, so the popup closes only through the OK button or the
			// back key.
			popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			// Each dismissal, by any path, returns the window to full opacity using the lp saved
			// before showing.
			popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					lp.alpha = 1f;
					PersonalPayActivity.this.getWindow().setAttributes(lp);
				}
			});
		}

		// The message and the OK action are set on every call, for the person asked about now.
		{
			TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
			textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
			textViewNote.setText(message);

			popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup is dismissed first, so the window is restored to full opacity
					// before the ECardAgent check starts.
					popupWindowNeedAuth.dismiss();
					new ECardAgent(PersonalPayActivity.this, personInfo) {

						@Override
						protected void onLocalFlow() {
							Intent intent = new Intent();
							intent.setClass(PersonalPayActivity.this, InsuranceAuthInfoActivity.class);
							Bundle pramBundle = new Bundle();
							pramBundle.putSerializable("personInfoEntity", personInfo);
							pramBundle.putBoolean("directSelect", false);
							intent.putExtras(pramBundle);
							startActivityForResult(intent, 333);
						}

						@Override
						protected void onApplySuccess(PersonInfoEntity personInfoEntity) {
							// On success the person is replaced and page 1 is queried. That
							// query's success replaces the rows anyway, because isAddToLast is
							// false.
							PersonalPayActivity.this.personInfo = personInfoEntity;
							putSiInfoData();
							getDataList(false);
						}

						@Override
						protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {

						}
					}.startCheck();
				}
			});
		}

		// lp must be set before showAtLocation, because the dismiss listener writes it back.
		if (null != popupWindowNeedAuth && !popupWindowNeedAuth.isShowing()) {

			lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			PersonalPayActivity.this.getWindow().setAttributes(lp);
			// 显示窗口
			popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 计算屏幕宽度
	 */
	private int caculateScreenWidth() {
		Rect outRect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// The right edge of the visible frame is used as the screen width.
		return outRect.right;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		processActivityResult(requestCode, resultCode, data);
	}

	@Subscribe
	public void onAgentEvent(AgentEvent event) {
		processActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
	}

	protected void processActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// The chosen person replaces the current one. The list is then cleared and page 1 is
			// requested for them.
			case REQUEST_CODE_INSURANCE_SELECT:
				// data is dereferenced without a null check, so an OK result must carry the extra.
				if (RESULT_OK == resultCode) {
					personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
					putSiInfoData();
					clearDataList();
					getDataList(false);
				}
				break;
			// There is no break here, so an add result runs the same code as an auth result with
			// code 333.
			case REQUEST_CODE_INSURANCE_ADD:

			case 333:
				if (RESULT_OK == resultCode) {
					PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
					personInfo = personInfoEntity;
					putSiInfoData();
					// A person who is still unauthenticated gets the alert again instead of a
					// query.
					if (!personInfoEntity.isAuth()) {
						showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
					} else {
						getDataList(false);
					}
				} else if (RESULT_CANCELED == resultCode) {
					// Backing out of the add or auth screen also closes this screen.
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters on the same versions that registered in onCreate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			BusProvider.getInstance().unregister(this);
		}
		super.onDestroy();
	}

}
