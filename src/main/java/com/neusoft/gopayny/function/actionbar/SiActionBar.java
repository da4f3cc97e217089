/*
 * Replaces an action bar's title and home area with a custom row that holds a back label and a
 * title.
 */
package com.neusoft.gopayny.function.actionbar;

import android.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills a screen's action bar.
 */
public class SiActionBar {

	/**
	 * Shows title with a back control on its left that calls backListener.
	 */
	public static void getTitleAndBackActionBar(ActionBar actionBar, View.OnClickListener backListener,
			String title) {
		LinearLayout layout = new LinearLayout(actionBar.getThemedContext());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Text sizes here are in sp, the default unit of TextView.setTextSize.
		TextView back = new TextView(actionBar.getThemedContext());
		back.setText("〈 返回");
		back.setTextSize(16);
		// This 48 px right padding, in raw pixels rather than dp, is the only space between the
		// back label and the title.
		back.setPadding(0, 0, 48, 0);
		back.setOnClickListener(backListener);
		layout.addView(back);
		TextView textTitle = new TextView(actionBar.getThemedContext());
		textTitle.setText(title);
		textTitle.setTextSize(18);
		layout.addView(textTitle);
		// The built-in title and home are turned off and custom display is turned on. Without that
		// flag, the view given to setCustomView would not be shown.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(layout);
	}
}
