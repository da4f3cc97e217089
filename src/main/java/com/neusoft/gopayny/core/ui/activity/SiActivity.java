package com.neusoft.gopayny.core.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each builds its views, fills its data and wires its events.
 */
public abstract class SiActivity extends AppCompatActivity {

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initEvent();
}
