/*
 * Binds each row of the shared query item layout to one SiExtEntity. A ViewHolder stored in the
 * row's tag caches six container, label and value views, and every bind writes fixed labels plus
 * ext1 to ext6. The three id arrays and HINTS are parallel, so index i refers to layout, hint and
 * ext number i+1.
 */
package com.neusoft.gopayny.hrss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.utils.StrUtil;
import com.neusoft.gopayny.core.adapter.BaseListAdapter;
import com.neusoft.gopayny.hrss.data.SiExtEntity;

import java.util.List;

/**
 * Adapter for payment records in the shared 14-row query layout. Row n shows ext n of a
 * SiExtEntity, for the six fields a payment has; the other rows stay hidden.
 */
public class PersonalPayAdapter extends BaseListAdapter<SiExtEntity> {

	/**
	 * HINTS.length drives every loop and the holder array sizes. Extra ids at the end of an id
	 * array are ignored, and a shorter id array throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] LAYOUT_IDS = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5,
			R.id.layout6};
	private static final int[] HINT_IDS = {R.id.textViewHint1, R.id.textViewHint2, R.id.textViewHint3,
			R.id.textViewHint4, R.id.textViewHint5, R.id.textViewHint6};
	private static final int[] EXT_IDS = {R.id.textViewExt1, R.id.textViewExt2, R.id.textViewExt3,
			R.id.textViewExt4, R.id.textViewExt5, R.id.textViewExt6};
	private static final String[] HINTS = {"费款所属期", "险种类型", "缴费基数", "单位缴纳", "个人缴纳", "到账日期"};

	public PersonalPayAdapter(Context context, List<SiExtEntity> mList) {
		super(context, mList);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// A null root means the layout attributes on the item XML's root are not applied; the
			// SuppressLint above silences that lint warning.
			convertView = getmInflater().inflate(R.layout.view_hrss_query_item, null);
			viewHolder = new ViewHolder();
			for (int i = 0; i < HINTS.length; i++) {
				viewHolder.layouts[i] = (RelativeLayout) convertView.findViewById(LAYOUT_IDS[i]);
				viewHolder.textViewHints[i] = (TextView) convertView.findViewById(HINT_IDS[i]);
				viewHolder.textViewExts[i] = (TextView) convertView.findViewById(EXT_IDS[i]);
			}
			// Storing the holder in the tag lets a recycled view skip the eighteen findViewById
			// calls.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SiExtEntity siExt = getList().get(position);
		String[] values = {siExt.getExt1(), siExt.getExt2(), siExt.getExt3(), siExt.getExt4(), siExt.getExt5(),
				siExt.getExt6()};
		// As in the other adapters, an empty field hides its row, and both branches set the
		// visibility because rows are recycled.
		for (int i = 0; i < HINTS.length; i++) {
			// For example, a record whose ext6 is "" hides the 到账日期 row, while one whose ext3 is
			// "3000" shows 缴费基数 with 3000.
			viewHolder.layouts[i].setVisibility(StrUtil.isNotEmpty(values[i]) ? View.VISIBLE : View.GONE);
			// The fixed labels are written on every bind. A null value sets an empty text, and its
			// row is already hidden.
			viewHolder.textViewHints[i].setText(HINTS[i]);
			viewHolder.textViewExts[i].setText(values[i]);
		}
		return convertView;
	}

	/**
	 * Each holder belongs to one inflated row through its tag, and its arrays are indexed like
	 * HINTS.
	 */
	private class ViewHolder {
		private final RelativeLayout[] layouts = new RelativeLayout[HINTS.length];
		private final TextView[] textViewHints = new TextView[HINTS.length];
		private final TextView[] textViewExts = new TextView[HINTS.length];
	}
}
