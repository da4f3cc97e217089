package com.neusoft.gopayny.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with a line of text, shown while a request is on its way.
 */
public class DrugLoadingDialog extends Dialog {

	private static final String DEFAULT_TEXT = "正在加载…";

	private final TextView textView;

	private DrugLoadingDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		textView = new TextView(context);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);
		setContentView(layout);
		setCancelable(false);
	}

	public static DrugLoadingDialog createProgrssDialog(Context context) {
		return new DrugLoadingDialog(context);
	}

	/**
	 * Shows the dialog with text, or with a default text when text is null.
	 */
	public void showLoading(String text) {
		textView.setText(null == text ? DEFAULT_TEXT : text);
		show();
	}

	public void hideLoading() {
		dismiss();
	}

	public boolean isShow() {
		return isShowing();
	}
}
