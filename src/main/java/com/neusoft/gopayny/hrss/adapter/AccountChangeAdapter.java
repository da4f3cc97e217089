/*
 * Renders each SiExtEntity as one account-movement row. getView inflates
 * view_hrss_query_item_account_change only for a new row view, keeps its child views in a
 * ViewHolder stored as the view's tag, and fills them from the entity on every bind. ext1 is
 * parsed as a signed amount, which picks the label, the dot icon and the shown text. ext2 and ext3
 * fill the balance and summary lines, and ext4 is shown as the date and also turned into a week
 * label. formatLine hides any line whose source field is empty.
 */
package com.neusoft.gopayny.hrss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.utils.DateUtil;
import com.neusoft.gopayny.base.utils.StrUtil;
import com.neusoft.gopayny.core.adapter.BaseListAdapter;
import com.neusoft.gopayny.hrss.data.SiExtEntity;

import java.util.List;

public class AccountChangeAdapter extends BaseListAdapter<SiExtEntity> {

	public AccountChangeAdapter(Context context, List<SiExtEntity> mList) {
		super(context, mList);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a fresh view needs inflating and findViewById lookups. A recycled convertView
		// already carries its ViewHolder in the tag, so the lookups run once per row view rather
		// than once per bind.
		if (convertView == null) {
			// Inflating with a null root means the layout's root layout_* attributes are not
			// resolved against the list parent; the lint warning for this is suppressed on the
			// method.
			convertView = getmInflater().inflate(R.layout.view_hrss_query_item_account_change, null);
			viewHolder = new ViewHolder();
			viewHolder.account_date = (TextView) convertView.findViewById(R.id.account_date);
			viewHolder.account_week = (TextView) convertView.findViewById(R.id.account_week);
			viewHolder.account_icon = (ImageView) convertView.findViewById(R.id.account_icon);
			
			viewHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
			viewHolder.textViewHint1 = (TextView) convertView.findViewById(R.id.textViewHint1);
			viewHolder.textViewExt1 = (TextView) convertView.findViewById(R.id.textViewExt1);
			
			viewHolder.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout2);
			viewHolder.textViewHint2 = (TextView) convertView.findViewById(R.id.textViewHint2);
			viewHolder.textViewExt2 = (TextView) convertView.findViewById(R.id.textViewExt2);
			
			viewHolder.layout3 = (RelativeLayout) convertView.findViewById(R.id.layout3);
			viewHolder.textViewHint3 = (TextView) convertView.findViewById(R.id.textViewHint3);
			viewHolder.textViewExt3 = (TextView) convertView.findViewById(R.id.textViewExt3);
			
			viewHolder.layout4 = (RelativeLayout) convertView.findViewById(R.id.layout4);
			viewHolder.textViewHint4 = (TextView) convertView.findViewById(R.id.textViewHint4);
			viewHolder.textViewExt4 = (TextView) convertView.findViewById(R.id.textViewExt4);
			
			viewHolder.layout5 = (RelativeLayout) convertView.findViewById(R.id.layout5);
			viewHolder.textViewHint5 = (TextView) convertView.findViewById(R.id.textViewHint5);
			viewHolder.textViewExt5 = (TextView) convertView.findViewById(R.id.textViewExt5);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String hint;
		SiExtEntity siExt = getList().get(position);
		// Positive amounts are allocations, others are spending; a leading minus sign is dropped for display
		Double amount = Double.valueOf(siExt.getExt1());
		hint = amount > 0 ? "划拨" : "消费";
		// substring(1) removes only the first character, so a negative amount's text must start
		// with its minus sign; the rest of the original text, decimals included, is kept as given.
		String money = amount < 0 ? siExt.getExt1().substring(1) : siExt.getExt1();

		// Example: ext1 "-12.50" gives the spending label, a green dot and "12.50". "30" gives the
		// allocation label, a red dot and "30". "0" is neither above nor below zero, so it gets
		// the spending label and a green dot and is shown as "0".
		viewHolder.account_icon.setBackgroundResource(amount > 0 ? R.drawable.icon_dot_h_red : R.drawable.icon_dot_h_green);

		// Visibility is decided by the raw signed ext1, while the text shown is the unsigned money
		// string.
		formatLine(viewHolder.layout1, viewHolder.textViewHint1, viewHolder.textViewExt1, hint, siExt.getExt1(), money);
		formatLine(viewHolder.layout2, viewHolder.textViewHint2, viewHolder.textViewExt2, "余额", siExt.getExt2(),
				siExt.getExt2());
		formatLine(viewHolder.layout3, viewHolder.textViewHint3, viewHolder.textViewExt3, "摘要", siExt.getExt3(),
				siExt.getExt3());

		viewHolder.account_date.setText(siExt.getExt4());
		// ext4 must match yyyy/MM/dd, the pattern handed to DateUtil.getWeekNumber; the same raw
		// string is shown unchanged as the date.
		viewHolder.account_week.setText(DateUtil.getWeekNumber(siExt.getExt4(), "yyyy/MM/dd"));
		return convertView;

	}

	/**
	 * Holds the child views found once at inflation, so rebinding a recycled row only sets text,
	 * visibility and the icon.
	 */
	private class ViewHolder {
		private TextView account_date;
		private TextView account_week;
		private ImageView account_icon;
		
		private RelativeLayout layout1;
		private TextView textViewHint1;
		private TextView textViewExt1;

		private RelativeLayout layout2;
		private TextView textViewHint2;
		private TextView textViewExt2;

		private RelativeLayout layout3;
		private TextView textViewHint3;
		private TextView textViewExt3;

		private RelativeLayout layout4;
		private TextView textViewHint4;
		private TextView textViewExt4;

		private RelativeLayout layout5;
		private TextView textViewHint5;
		private TextView textViewExt5;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so the else branch must hide the line explicitly. Without it, a view
	 * bound earlier with a non-empty field would keep its old label and value. key decides
	 * visibility and value is the text shown, so a caller can test one string and display another.
	 */
	private void formatLine(RelativeLayout layout, TextView textView, TextView textView2, String s, String key,
			String value) {
		if (StrUtil.isNotEmpty(key)) {
			layout.setVisibility(View.VISIBLE);
			textView.setText(s);
			textView2.setText(value);
		}else{
			layout.setVisibility(View.GONE);
		}
	}
}
