/*
 * Lists KeyMapObject entries as single text rows in view_area_item, showing each entry's value. A
 * ViewHolder kept in the view's tag saves the lookup on recycled rows.
 */
package com.neusoft.gopayny.hrss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayny.R;
import com.neusoft.gopayny.core.adapter.BaseListAdapter;
import com.neusoft.gopayny.hrss.data.KeyMapObject;

import java.util.List;

public class KeyMapAdapter extends BaseListAdapter<KeyMapObject> {

	public KeyMapAdapter(Context context, List<KeyMapObject> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a new row view is inflated and searched; a recycled one already carries its holder
		// in the tag.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_area_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewAreaName = (TextView) convertView.findViewById(R.id.textViewAreaName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		KeyMapObject keyMapObject = getList().get(position);
		// Only getValue is displayed, so two entries with the same value look identical in the
		// list.
		viewHolder.textViewAreaName.setText(keyMapObject.getValue());
		return convertView;

	}

	private class ViewHolder {
		private TextView textViewAreaName;
	}
}
