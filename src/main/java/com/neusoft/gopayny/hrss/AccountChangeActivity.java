/*
 * Shows an authorized person's account balance and a paged, filterable list of account changes,
 * driven by a chain of asynchronous calls. Loading starts at the end of initEvent, when
 * defaultInsuranceAgent fetches the person. putSiInfoData then fills the title and, for an
 * authorized person, getBalanceInfo fetches the balance before getDataList fetches the first page,
 * whose reply fills dataList and the header totals. Two popup lists set the shared date range
 * (startDate, endDate) and type filter, and for an authorized person each pick reloads from page
 * one. Pulling down or up reloads or appends pages tracked in currentPage. Results from the
 * select, add and authorization screens, or from the bus on releases below Lollipop, all go
 * through processActivityResult, which replaces personInfo and restarts the chain.
 */
package com.neusoft.gopayny.hrss;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup;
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
import com.neusoft.gopayny.hrss.adapter.AccountChangeAdapter;
import com.neusoft.gopayny.hrss.adapter.KeyMapAdapter;
import com.neusoft.gopayny.hrss.data.KeyMapObject;
import com.neusoft.gopayny.hrss.data.SiExtEntity;
import com.neusoft.gopayny.hrss.data.XinXiangRequest;
import com.neusoft.gopayny.hrss.data.XinXiangResponse;
import com.neusoft.gopayny.hrss.net.HrssNetOperate;
import com.neusoft.gopayny.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopayny.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayny.insurance.InsuranceManagementActivity;
import com.neusoft.gopayny.insurance.data.AgentEvent;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayny.siquery.data.FetchSiResult;
import com.neusoft.gopayny.siquery.data.MgwCorePersonGetCommonInfo;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

public class AccountChangeActivity extends SiActivity {
    private RelativeLayout layoutMain;
    private RelativeLayout layoutTitle;
    private TextView textViewTitle;
    private TextView textViewTitle2;
    private TextView textViewTitle3;

    private RadioButton radioButton1;
    private RadioButton radioButton2;

    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private PopupWindow popupWindow1;
    private PopupWindow popupWindow2;

    private ListView listView1;
    private ListView listView2;

    private View listheader;
    private TextView textViewHeader1;
    private TextView textViewHeader2;
    private TextView textViewHeader3;

    private AccountChangeAdapter listAdapter;
    private PullToRefreshListView pullListView;
    private ListView realListView;
    private RelativeLayout emptyView;
    private DrugLoadingDialog loadingDialog;

    private RelativeLayout popView;
    private PopupWindow popupWindowNeedAuth;
    /**
     * Window attributes saved when the authorization prompt is shown, so the dismiss listener can
     * set alpha back to 1.0 on the same object; it stays null until the first prompt appears.
     */
    private WindowManager.LayoutParams lp;

    /**
     * The list handed to listAdapter; it is only ever changed in place with clear and addAll, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<SiExtEntity> dataList = new ArrayList<>();//存放列表项的各种数据

    private PersonInfoEntity personInfo;
    private static final String dateFormat = "yyyyMMdd";
    /**
     * Query range as yyyyMMdd strings; the "0" values are overwritten by updateYear in initData
     * before any query can be sent.
     */
    private String startDate = "0";
    private String endDate = "0";
    /**
     * Key of the chosen type filter, sent unchanged as the request type: "all", "1" or "-1" from
     * getTypeList.
     */
    private String type;
    /**
     * Page number taken from the last reply; a pull-up asks for currentPage + 1, and clearDataList
     * resets it to 0 so the next append would ask for page 1.
     */
    private int currentPage = 1;

    /**
     * Request codes handled in processActivityResult, next to the literal 333 used for the
     * authorization screen.
     */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;

    private DefaultInsuranceAgent defaultInsuranceAgent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrss_main_list2);
        // The bus delivers AgentEvent to onAgentEvent only on releases below Lollipop, where the
        // selection screen is started without a result; onDestroy unregisters under the same test.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().register(this);
        }
        // initView must run first, because initData writes the radio button labels and initEvent
        // attaches listeners to the views it finds; initData in turn creates
        // defaultInsuranceAgent, which initEvent calls last.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
         /*标题栏控件*/
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle2 = (TextView) findViewById(R.id.textViewTitle2);
        textViewTitle3 = (TextView) findViewById(R.id.textViewTitle3);

        // Only the first two filter buttons are used: radioButton1 for the time range,
        // radioButton2 for the type.
        findViewById(R.id.radioGrouplist).setVisibility(View.VISIBLE);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        findViewById(R.id.radioButton3).setVisibility(View.GONE);
        findViewById(R.id.radioButton4).setVisibility(View.GONE);

        /*初始化PopupWindow*/
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both popups inflate popup_list separately, so each has its own list view for its own
        // adapter.
        linearLayout1 = (LinearLayout) layoutInflater.inflate(R.layout.popup_list,null);
        linearLayout2 = (LinearLayout) layoutInflater.inflate(R.layout.popup_list,null);

        listView1 = (ListView) linearLayout1.findViewById(R.id.popuplistView);
        listView2 = (ListView) linearLayout2.findViewById(R.id.popuplistView);

        listheader = findViewById(R.id.listheader);
        textViewHeader1 = (TextView) findViewById(R.id.textViewHeader1);
        textViewHeader2 = (TextView) findViewById(R.id.textViewHeader2);
        textViewHeader3 = (TextView) findViewById(R.id.textViewHeader3);

        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        realListView = pullListView.getRefreshableView();
        // BOTH enables pull-down and pull-up, which makes initEvent install the two-callback
        // listener.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout)findViewById(R.id.emptyView);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        popView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup,null);
    }

    @Override
    protected void initData() {
        // Index 0 of getTimeList is key "3", which sets startDate from a Calendar.MONTH offset of
        // -1 and endDate to the current date; index 0 of getTypeList is "all".
        updateYear(getTimeList().get(0));//默认最近一个月
        updateBusType(getTypeList().get(0));//默认类别为全部
        SiActionBar.getTitleAndBackActionBar(
                getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                getResources().getString(R.string.hrss_query_title_account_change)
        );

        // Receives the person record fetched by getData; this result drives the rest of the
        // screen.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this){
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity entity) {
                // A person is stored and shown, and for an authorized one putSiInfoData goes on to
                // load the balance and list; an unauthorized one gets the prompt 200 ms later,
                // posted on a Handler of the current thread.
                if(entity != null){
                    personInfo = entity;
                    putSiInfoData();
                    if(!entity.isAuth()){
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showNeedAuthAlert(MessageFormat.format(AccountChangeActivity.this.getString(R.string.insurance_addmod_auth_req), entity.getName()),entity);
                            }
                        }, 200);
                    }
                }else{
                    // With no person record the add screen is opened; its result under
                    // REQUEST_CODE_INSURANCE_ADD either supplies the person or, when cancelled,
                    // closes this screen.
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(AccountChangeActivity.this,InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable e) {
                // Only error codes from -9 to 9 with a non-empty body reach the user: code 3 with
                // text shows a toast, while code 10 or an empty body shows nothing.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawResponse)) {
                    Toast.makeText(AccountChangeActivity.this, rawResponse, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {

        layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching person is offered only once a person is loaded. Below Lollipop the
                // request code travels as an extra and the reply comes back as an AgentEvent; from
                // Lollipop on it comes back through onActivityResult.
                if(personInfo != null){
                    Intent intent = new Intent();
                    intent.putExtra("isSelectMode",true);
                    intent.setClass(AccountChangeActivity.this,InsuranceManagementActivity.class);
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                        intent.putExtra("REQUEST_CODE",REQUEST_CODE_INSURANCE_SELECT);
                        AccountChangeActivity.this.startActivity(intent);
                    }else{
                        startActivityForResult(intent,REQUEST_CODE_INSURANCE_SELECT);
                    }
                }
            }
        });

        radioButton1.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each filter button closes the other popup first, so at most one list is open,
                // then toggles its own.
                if ((popupWindow2 != null) && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                startPopupWindow1();
            }
        });

        radioButton2.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if ((popupWindow1 != null) && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                startPopupWindow2();
            }
        });

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index a fresh getTimeList, in the same order as the adapter built in
                // startPopupWindow1. The label changes for anyone, but rows are cleared and page 1
                // reloaded only for an authorized person.
                updateYear(getTimeList().get(position));
                popupWindow1.dismiss();
                if(personInfo != null && personInfo.isAuth()){
                    clearDataList();
                    getDataList(false);
                }
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as the time list, using getTypeList; the new type key goes into the next
                // request.
                updateBusType(getTypeList().get(position));
                popupWindow2.dismiss();
                if(personInfo != null && personInfo.isAuth()){
                    clearDataList();
                    getDataList(false);
                }
            }
        });

        // The adapter is built on dataList, which getDataList fills; it exists before getData is
        // called at the end of this method.
        listAdapter = new AccountChangeAdapter(this,dataList);
        pullListView.setAdapter(listAdapter);
        // initView set Mode.BOTH, so the OnRefreshListener2 branch is the one installed here.
        if (pullListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    if(personInfo != null && personInfo.isAuth()){
                        getDataList(false);
                    }else{
                        refreshView.onRefreshComplete();
                    }
                }
            });
        } else if (pullListView.getMode() == PullToRefreshBase.Mode.BOTH) {
            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Without an authorized person there is nothing to query, so the refresh
                    // indicator is ended at once instead of waiting for a reply.
                    if(personInfo != null && personInfo.isAuth()){
                        getDataList(false);//由于下拉刷新和其他刷新逻辑是一样的，所以这里可以选择其他刷新方法
                    }else{
                        refreshView.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull-up appends the page after currentPage.
                    if(personInfo != null && personInfo.isAuth()){
                        getDataList(true);
                    }else{
                        refreshView.onRefreshComplete();
                    }
                }
            });
        }

        // Called last, after listAdapter and all listeners exist, because a successful reply runs
        // putSiInfoData, getBalanceInfo and getDataList, which use them.
        defaultInsuranceAgent.getData();
    }



    /**
     * 更新顶部时间显示
     */
    private void updateYear(KeyMapObject keyMapObject) {
        // Each key sets startDate to a yyyyMMdd date from DateUtil with the shown Calendar field
        // and negative amount, and endDate to the current date; "1" uses the current date for
        // both, "2" a -7 Calendar.DATE offset, and any other key falls back to the same -2 YEAR
        // range as "7".
        switch (keyMapObject.getKey()){
            case "1":
                startDate = DateUtil.getCurrentDate(dateFormat);
                endDate = DateUtil.getCurrentDate(dateFormat);
                break;
            case "2":
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.DATE,-7);
                endDate  = DateUtil.getCurrentDate(dateFormat);
                break;
            case "3":
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.MONTH,-1);
                endDate  = DateUtil.getCurrentDate(dateFormat);
                break;
            case "4":
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.MONTH,-3);
                endDate = DateUtil.getCurrentDate(dateFormat);
                break;
            case "5":
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.MONTH,-6);
                endDate = DateUtil.getCurrentDate(dateFormat);
                break;
            case "6":
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.YEAR,-1);
                endDate  = DateUtil.getCurrentDate(dateFormat);
                break;
            case "7":
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.YEAR,-2);
                endDate  = DateUtil.getCurrentDate(dateFormat);
                break;
            default:
                startDate = DateUtil.getCurrentDateByOffset(dateFormat,Calendar.YEAR,-2);
                endDate  = DateUtil.getCurrentDate(dateFormat);
                break;
        }
        radioButton1.setText(keyMapObject.getValue());
    }

    /**
     * 更新顶部类别显示
     */
    private void updateBusType(KeyMapObject keyMapObject) {
        // Only the key and label change here; callers decide whether to reload.
        type = keyMapObject.getKey();
        radioButton2.setText(keyMapObject.getValue());
    }

    /**
     * 创建选择时间PopupWindow
     */
    private void startPopupWindow1() {
        // The popup is built once, on the first click, and reused; later clicks only toggle it.
        if (popupWindow1 == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point outSize  =  new  Point();
            wm.getDefaultDisplay().getSize(outSize);

            // Full width and half the display height, e.g. 960 pixels on a display 1920 pixels
            // tall.
            popupWindow1 = new PopupWindow(linearLayout1, ViewGroup.LayoutParams.MATCH_PARENT, outSize.y/2);

            // 设置好参数之后再show
            popupWindow1.setOutsideTouchable(true);
            popupWindow1.setTouchable(true);
            popupWindow1.setFocusable(true);
            popupWindow1.setBackgroundDrawable(new ColorDrawable());
            popupWindow1.setAnimationStyle(R.style.AnimationDropDownPop);
            
            popupWindow1.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isClose = false;
                    // An outside touch is consumed by returning true, and the popup is dismissed
                    // 100 ms later from a Handler post; the post checks that it is still showing,
                    // as it may already have been dismissed, e.g. by an item click.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        isClose = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindow1 != null && popupWindow1.isShowing()) {
                                    popupWindow1.dismiss();
                                }
                            }
                        }, 100);
                    }
                    return isClose;
                }
            });

            // The adapter is built from a fresh getTimeList, whose order must match the one used
            // in the item click listener.
            KeyMapAdapter adapter = new KeyMapAdapter(this, getTimeList());
            listView1.setAdapter(adapter);
        }
        // After the block above popupWindow1 is set, so a click while it is open closes it and
        // otherwise shows it.
        if (popupWindow1 != null) {
            if (popupWindow1.isShowing()) {
                popupWindow1.dismiss();
            } else {
                // Drops below radioButton1 with a 2-pixel vertical offset.
                popupWindow1.showAsDropDown(radioButton1, 0, 2);
            }
        }
    }

    /**
     * Same as startPopupWindow1, for the type list shown under radioButton2.
     */
    private void startPopupWindow2() {
        if (popupWindow2 == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point outSize  =  new  Point();
            wm.getDefaultDisplay().getSize(outSize);
            popupWindow2 = new PopupWindow(linearLayout2, ViewGroup.LayoutParams.MATCH_PARENT, outSize.y/2);

            // 设置好参数之后再show
            popupWindow2.setOutsideTouchable(true);
            popupWindow2.setTouchable(true);
            popupWindow2.setFocusable(true);
            popupWindow2.setBackgroundDrawable(new ColorDrawable());
            popupWindow2.setAnimationStyle(R.style.AnimationDropDownPop);

            popupWindow2.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isClose = false;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        isClose = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindow2 != null && popupWindow2.isShowing()) {
                                    popupWindow2.dismiss();
                                }
                            }
                        }, 100);
                    }
                    return isClose;
                }
            });

            KeyMapAdapter adapter = new KeyMapAdapter(this, getTypeList());
            listView2.setAdapter(adapter);
        }
        if (popupWindow2 != null) {
            if (popupWindow2.isShowing()) {
                popupWindow2.dismiss();
            } else {
                popupWindow2.showAsDropDown(radioButton2, 0, 2);
            }
        }
    }

    /**
     * 获取时间列表
     */
    private List<KeyMapObject> getTimeList() {
        // A new list is built on each call; positions 0 to 4 are the indices used by listView1
        // clicks and by initData.
        List<KeyMapObject> keyMapObjectList = new ArrayList<>();
        keyMapObjectList.add(new KeyMapObject("3","一个月"));
        keyMapObjectList.add(new KeyMapObject("4","三个月"));
        keyMapObjectList.add(new KeyMapObject("5","六个月"));
        keyMapObjectList.add(new KeyMapObject("6","一年"));
        keyMapObjectList.add(new KeyMapObject("7","二年"));
        return keyMapObjectList;
    }

    /**
     * 获取交易列表
     */
    private List<KeyMapObject> getTypeList() {
        // Keys are sent as the request type: "all", "1" or "-1"; index 0 is the default.
        List<KeyMapObject> keyMapObjectList = new ArrayList<>();
        keyMapObjectList.add(new KeyMapObject("all","全部"));
        keyMapObjectList.add(new KeyMapObject("1","划拨"));
        keyMapObjectList.add(new KeyMapObject("-1","消费"));
        return keyMapObjectList;
    }


    /**
     * Drops the rows shown and the page loaded, before a query for a new filter or person, so that
     * a failed query leaves none of them under the new label.
     */
    private void clearDataList() {
        dataList.clear();
        // With 0, a pull-up before the next reply asks for page 0 + 1 = 1.
        currentPage = 0;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 获取列表数据方法
     *
     * @param infiniteScroll 是否加载下一页并追加到列表末尾(true:追加下一页; false:重新加载第一页)
     */
    private void getDataList(final boolean infiniteScroll) {

        // false asks for page 1; true asks for the page after the last one received, e.g. page 4
        // after page 3.
        int qureyPage = 1;
        if (infiniteScroll) {
            qureyPage = currentPage + 1;
        }

        // A fresh adapter and cookie store are made on each call. When create returns null, the
        // refresh indicator is ended, no request is sent and the loading dialog is not shown.
        final PersistentCookieStore cookie = new PersistentCookieStore(this);
        HrssNetOperate hrssNetOperate = new NRestAdapter<>(AccountChangeActivity.this, HttpHelper.loadBaseHttpUrl(AccountChangeActivity.this), HrssNetOperate.class).setCookie(cookie).create();
        if (hrssNetOperate == null) {
            pullListView.onRefreshComplete();
            return;
        }

        // Shown only when hidden; both reply paths below hide it again.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        XinXiangRequest request = new XinXiangRequest();
        // Callers reach here only with a person set, through the isAuth checks in the listeners or
        // through putSiInfoData and getBalanceInfo.
        request.setPersonId(personInfo.getId());
        request.setBeginDate(startDate);
        request.setEndDate(endDate);
        request.setPage(String.valueOf(qureyPage));
        request.setType(type);
        hrssNetOperate.queryAccountChange(request, new NCallback<XinXiangResponse>(AccountChangeActivity.this, new TypeReference<XinXiangResponse>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, XinXiangResponse xinXiangResponse) {
                PaginationEntity<SiExtEntity> paginationEntity = xinXiangResponse.getPaginationEntity();
                // The old rows are cleared, and the header set, only once a first-page reply
                // arrives; a pull-up on an empty list asks for the first page too. A failed
                // pull-down refresh therefore leaves the previous rows on screen.
                if (!infiniteScroll || dataList.isEmpty()) {
                    dataList.clear();
                    initHeaderView(xinXiangResponse);
                }

                // currentPage follows the page number in the reply, not the one requested.
                currentPage = paginationEntity.getPageNo();
                dataList.addAll(paginationEntity.getList());
                listAdapter.notifyDataSetChanged();
                // listEmpty resets the header to zeros and shows emptyView only when no rows
                // remain.
                listEmpty();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                pullListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable e) {
                // Rows already shown stay; the header is reset only when the list is empty, and
                // the refresh indicator is ended.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawResponse)) {
                    Toast.makeText(AccountChangeActivity.this, rawResponse, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountChangeActivity.class.getSimpleName(), rawResponse);
                listEmpty();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * 发送请求，获取账户余额信息。
     */
    private void getBalanceInfo() {
        // Called only from putSiInfoData for an authorized person. If create returns null nothing
        // is sent, so no list is loaded either.
        PersistentCookieStore cookie = new PersistentCookieStore(this);
        FetchSiResult siResult = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchSiResult.class).setCookie(cookie).create();
        if (null == siResult) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        siResult.getBalance(this.personInfo.getId(),new NCallback<MgwCorePersonGetCommonInfo>(this, new TypeReference<MgwCorePersonGetCommonInfo>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, MgwCorePersonGetCommonInfo mgwCorePersonGetCommonInfo) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if(mgwCorePersonGetCommonInfo != null){
                    // The balance goes into the third title line. The first-page query is sent
                    // after the balance reply, whether or not a body came back.
                    textViewTitle3.setText("账户余额："+mgwCorePersonGetCommonInfo.getBalance().getBalance());
                }
                getDataList(false);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode
                    , String rawResponse, Throwable e) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(rawResponse)) {
                    Toast.makeText(AccountChangeActivity.this, rawResponse, Toast.LENGTH_LONG).show();
                }

                LogUtil.e(AccountChangeActivity.class.getSimpleName(), rawResponse);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

               // A failed balance query closes the whole screen, so the list is never loaded.
               AccountChangeActivity.this.finish();
            }
        });
    }

    /**
     * Fills the summary header from a reply: the range reformatted from yyyyMMdd to yyyy/MM/dd and
     * joined with "-", Ext1 shown as given, and Ext2 shown as its absolute value through
     * StrUtil.getBigDecimalString, so "-12.50" becomes 12.5 before formatting.
     */
    private void initHeaderView(XinXiangResponse xinXiangResponse) {
        listheader.setVisibility(View.VISIBLE);

        String date1 = DateUtil.getStringByFormat(DateUtil.getDateByFormat(startDate, dateFormat), "yyyy/MM/dd");
        String date2 = DateUtil.getStringByFormat(DateUtil.getDateByFormat(endDate, dateFormat), "yyyy/MM/dd");
        textViewHeader1.setText(date1 + "-" + date2);

        textViewHeader2.setText(xinXiangResponse.getExt1());

        // Ext2 must be a numeric string: the Double constructor throws NumberFormatException on
        // other text and NullPointerException on null.
        Double amount = new Double(xinXiangResponse.getExt2());
        BigDecimal money = new BigDecimal(Math.abs(amount));
        textViewHeader3.setText(StrUtil.getBigDecimalString(money));
    }

    /**
     * Does nothing when rows are present. With none, the header shows the current range and 0.00
     * for both totals, and emptyView is attached as the list's empty view.
     */
    private void listEmpty() {
        if (dataList.isEmpty()) {
            XinXiangResponse xinXiangResponse = new XinXiangResponse();
            xinXiangResponse.setExt1("0.00");
            xinXiangResponse.setExt2("0.00");
            initHeaderView(xinXiangResponse);
            realListView.setEmptyView(emptyView);
        }
    }

    /**
     * Fills the title from personInfo and does nothing when it is null. An authorized person's
     * card number is masked and the balance query starts, which in turn loads the list; others get
     * a fixed not-authorized label and no query.
     */
    private void putSiInfoData(){
        if(personInfo != null){
            textViewTitle.setText(personInfo.getName());
            String cardNo = personInfo.getSiCardNo();
            if(personInfo.isAuth()){
                // Masking keeps the first four characters and the tail from index 14: an
                // 18-character number keeps characters 0–3 and 14–17 around "***", 5 to 14
                // characters keep the first four plus "***", and four or fewer are shown whole. A
                // null card number throws here.
                if(cardNo.length() > 4 ){
                    if(cardNo.length() > 14 ){
                        cardNo = cardNo.substring(0,4)+ "***"+cardNo.substring(14);
                    }else{
                        cardNo = cardNo.substring(0,4)+ "***";
                    }
                }
                textViewTitle2.setText(cardNo);
                getBalanceInfo();
            }else{
                textViewTitle2.setText("未实名认证");
            }
        }
    }

    /**
     * The parameter personInfo hides the field of the same name, and the OK action authorizes this
     * parameter.
     */
    private void showNeedAuthAlert(String message, final PersonInfoEntity personInfo) {
        // The popup is built once from popView and reused.
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Four fifths of the visible frame's right edge, e.g. 864 pixels when it is 1080.
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // 必须设置，否则不能在外触摸时候关闭
            ColorDrawable defaultBgColor = new ColorDrawable(0x00000000);
            popupWindowNeedAuth.setBackgroundDrawable(defaultBgColor);

            // Outside taps do not close the prompt: the interceptor below consumes ACTION_OUTSIDE.
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            // 设置好参数之后再show
            popupWindowNeedAuth.setFocusable(true);
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isClose = false;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        isClose = true;
                    }

                    return isClose;    //这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            // Dismissal restores full window opacity on the lp saved before showing.
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1.0F;
                    getWindow().setAttributes(lp);
                }
            });
        }
        // The message and the OK action are set on every call, for the person asked about now.
        {
            TextView textView = (TextView) popView.findViewById(R.id.textViewNote);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(message);
            popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prompt is closed first, then ECardAgent runs its check for the person
                    // passed in.
                    popupWindowNeedAuth.dismiss();

                    ECardAgent eCardAgent = new ECardAgent(AccountChangeActivity.this, personInfo) {
                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(AccountChangeActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", personInfo);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 333);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity entity) {
                            // Assigned through AccountChangeActivity.this because the parameter
                            // personInfo hides the field; putSiInfoData then loads balance and
                            // list if the new record is authorized.
                            AccountChangeActivity.this.personInfo = entity;
                            putSiInfoData();
                        }

                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable e) {

                        }
                    };
                    eCardAgent.startCheck();
                }
            });
        }
        // When the prompt is already showing, only the message and action change, since dimming is
        // applied once, on show. lp is taken from the current window attributes so the dismiss
        // listener can undo it.
        if (popupWindowNeedAuth != null) {
            if (!popupWindowNeedAuth.isShowing()) {
                lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
                popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * The right edge of the visible display frame serves as the screen width.
     */
    private int caculateScreenWidth() {
        Rect rect = new Rect();
        AccountChangeActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This path and the bus path through onAgentEvent both feed processActivityResult.
        processActivityResult(requestCode,resultCode,data);

    }

    @Subscribe
    public void onAgentEvent(AgentEvent agentEvent) {
        processActivityResult(agentEvent.getRequestCode(),agentEvent.getResultCode(),agentEvent.getData());
    }

    /**
     * Handles results by request code; any other request code or result code is ignored. Each
     * accepted RESULT_OK replaces personInfo from the Intent extras, so data must be non-null
     * then.
     */
    protected void processActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT://选择个人参保信息
                if(resultCode == Activity.RESULT_OK){
                    // The selection screen's key is "PersonInfoEntity", unlike the
                    // "personInfoEntity" key read for the other two codes.
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    // The totals go with the rows, as no query may be sent for the new person.
                    clearDataList();
                    listEmpty();
                    putSiInfoData();
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD://没有参保信息进入，添加；
                if(resultCode == Activity.RESULT_OK){
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    putSiInfoData();
                    if(!personInfo.isAuth()){
                        showNeedAuthAlert(MessageFormat.format(this.getString(R.string.insurance_addmod_auth_req), personInfo.getName()),personInfo);
                    }
                }else if(resultCode == Activity.RESULT_CANCELED){
                    // Cancelling the add screen, which is opened when no person was found, closes
                    // this screen as well.
                    finish();
                }
                break;
            // 333 is the authorization screen started from showNeedAuthAlert: a result that is
            // still unauthorized shows the prompt again, and a cancel closes this screen.
            case 333:
                if(resultCode == Activity.RESULT_OK){
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    putSiInfoData();
                    if(!personInfo.isAuth()){
                        showNeedAuthAlert(MessageFormat.format(this.getString(R.string.insurance_addmod_auth_req), personInfo.getName()),personInfo);
                    }
                } else if(resultCode == Activity.RESULT_CANCELED){
                    this.finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration test in onCreate so the bus only unregisters what was
        // registered.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
