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

public class InHosInfoAdapter extends BaseListAdapter<SiExtEntity> {

	public InHosInfoAdapter(Context context, List<SiExtEntity> mList) {
		super(context, mList);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Inflation and the fourteen sets of lookups happen only when no recycled view is offered.
		// A reused view skips straight to binding through the ViewHolder in its tag.
		if (convertView == null) {
			// Passing null as the root leaves the layout's root layout_* attributes unapplied; the
			// InflateParams lint warning is suppressed on the method for this.
			convertView = getmInflater().inflate(R.layout.view_hrss_query_item, null);
			viewHolder = new ViewHolder();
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

			viewHolder.layout6 = (RelativeLayout) convertView.findViewById(R.id.layout6);
			viewHolder.textViewHint6 = (TextView) convertView.findViewById(R.id.textViewHint6);
			viewHolder.textViewExt6 = (TextView) convertView.findViewById(R.id.textViewExt6);

			viewHolder.layout7 = (RelativeLayout) convertView.findViewById(R.id.layout7);
			viewHolder.textViewHint7 = (TextView) convertView.findViewById(R.id.textViewHint7);
			viewHolder.textViewExt7 = (TextView) convertView.findViewById(R.id.textViewExt7);

			viewHolder.layout8 = (RelativeLayout) convertView.findViewById(R.id.layout8);
			viewHolder.textViewHint8 = (TextView) convertView.findViewById(R.id.textViewHint8);
			viewHolder.textViewExt8 = (TextView) convertView.findViewById(R.id.textViewExt8);

			viewHolder.layout9 = (RelativeLayout) convertView.findViewById(R.id.layout9);
			viewHolder.textViewHint9 = (TextView) convertView.findViewById(R.id.textViewHint9);
			viewHolder.textViewExt9 = (TextView) convertView.findViewById(R.id.textViewExt9);

			viewHolder.layout10 = (RelativeLayout) convertView.findViewById(R.id.layout10);
			viewHolder.textViewHint10 = (TextView) convertView.findViewById(R.id.textViewHint10);
			viewHolder.textViewExt10 = (TextView) convertView.findViewById(R.id.textViewExt10);

			viewHolder.layout11 = (RelativeLayout) convertView.findViewById(R.id.layout11);
			viewHolder.textViewHint11 = (TextView) convertView.findViewById(R.id.textViewHint11);
			viewHolder.textViewExt11 = (TextView) convertView.findViewById(R.id.textViewExt11);

			viewHolder.layout12 = (RelativeLayout) convertView.findViewById(R.id.layout12);
			viewHolder.textViewHint12 = (TextView) convertView.findViewById(R.id.textViewHint12);
			viewHolder.textViewExt12 = (TextView) convertView.findViewById(R.id.textViewExt12);

			viewHolder.layout13 = (RelativeLayout) convertView.findViewById(R.id.layout13);
			viewHolder.textViewHint13 = (TextView) convertView.findViewById(R.id.textViewHint13);
			viewHolder.textViewExt13 = (TextView) convertView.findViewById(R.id.textViewExt13);

			viewHolder.layout14 = (RelativeLayout) convertView.findViewById(R.id.layout14);
			viewHolder.textViewHint14 = (TextView) convertView.findViewById(R.id.textViewHint14);
			viewHolder.textViewExt14 = (TextView) convertView.findViewById(R.id.textViewExt14);
			// Attaching the holder is what lets the else branch recover the cached views; a view
			// returned without a tag would fail the cast on reuse.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The entity is read fresh from the list on every bind, so changes to the list show up the
		// next time this row is drawn.
		SiExtEntity siExt = getList().get(position);
		

		// Key and value are the same field, so an empty institution name hides the line instead of
		// showing a bare label.
		formatLine(viewHolder.layout1, viewHolder.textViewHint1, viewHolder.textViewExt1, "医疗机构名称",
				siExt.getExt1(), siExt.getExt1());
		// Amounts are displayed as the raw strings received; nothing here parses, sums or checks
		// them.
		formatLine(viewHolder.layout2, viewHolder.textViewHint2, viewHolder.textViewExt2, "医疗费总额",
				siExt.getExt2(), siExt.getExt2());
		formatLine(viewHolder.layout3, viewHolder.textViewHint3, viewHolder.textViewExt3, "自费金额",
				siExt.getExt3(), siExt.getExt3());
		formatLine(viewHolder.layout4, viewHolder.textViewHint4, viewHolder.textViewExt4, "统筹支付金额",
				siExt.getExt4(), siExt.getExt4());
		formatLine(viewHolder.layout5, viewHolder.textViewHint5, viewHolder.textViewExt5, "其他报销金额",
				siExt.getExt5(), siExt.getExt5());
		// The three dates are shown exactly as supplied; no date pattern is applied or checked
		// here.
		formatLine(viewHolder.layout6, viewHolder.textViewHint6, viewHolder.textViewExt6, "结算日期",
				siExt.getExt6(), siExt.getExt6());
		formatLine(viewHolder.layout7, viewHolder.textViewHint7, viewHolder.textViewExt7, "入院日期",
				siExt.getExt7(), siExt.getExt7());
		formatLine(viewHolder.layout8, viewHolder.textViewHint8, viewHolder.textViewExt8, "出院日期",
				siExt.getExt8(), siExt.getExt8());
		// Example: an entity with ext9 "" and ext12 "35.00" hides the serious-illness line and
		// shows the cash-payment line with "35.00".
		formatLine(viewHolder.layout9, viewHolder.textViewHint9, viewHolder.textViewExt9, "大病支付",
				siExt.getExt9(), siExt.getExt9());
		formatLine(viewHolder.layout10, viewHolder.textViewHint10, viewHolder.textViewExt10, "公务员支付",
				siExt.getExt10(), siExt.getExt10());
		formatLine(viewHolder.layout11, viewHolder.textViewHint11, viewHolder.textViewExt11, "账户支付",
				siExt.getExt11(), siExt.getExt11());
		formatLine(viewHolder.layout12, viewHolder.textViewHint12, viewHolder.textViewExt12, "现金支付",
				siExt.getExt12(), siExt.getExt12());
		formatLine(viewHolder.layout13, viewHolder.textViewHint13, viewHolder.textViewExt13, "",
				siExt.getExt13(), siExt.getExt13());
		formatLine(viewHolder.layout14, viewHolder.textViewHint14, viewHolder.textViewExt14, "",
				siExt.getExt14(), siExt.getExt14());
		// Every line was set to VISIBLE or GONE above, so a reused view shows nothing from the
		// entity it held before.
		return convertView;

	}

	/**
	 * Field N corresponds to ids layoutN, textViewHintN and textViewExtN, matching entity fields
	 * ext1 to ext14 one to one.
	 */
	private class ViewHolder {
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

		private RelativeLayout layout6;
		private TextView textViewHint6;
		private TextView textViewExt6;

		private RelativeLayout layout7;
		private TextView textViewHint7;
		private TextView textViewExt7;

		private RelativeLayout layout8;
		private TextView textViewHint8;
		private TextView textViewExt8;
		
		private RelativeLayout layout9;
		private TextView textViewHint9;
		private TextView textViewExt9;
		
		private RelativeLayout layout10;
		private TextView textViewHint10;
		private TextView textViewExt10;
		
		private RelativeLayout layout11;
		private TextView textViewHint11;
		private TextView textViewExt11;
		
		private RelativeLayout layout12;
		private TextView textViewHint12;
		private TextView textViewExt12;

		private RelativeLayout layout13;
		private TextView textViewHint13;
		private TextView textViewExt13;

		private RelativeLayout layout14;
		private TextView textViewHint14;
		private TextView textViewExt14;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The else branch is required under view recycling. Without it, a line shown for an earlier
	 * entity would stay visible with stale text when the current entity leaves that field empty.
	 * Only key is tested, so value may differ from the tested string.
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
