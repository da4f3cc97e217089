/*
 * Keeps the caller's list by reference, so changes to that list appear after notifyDataSetChanged.
 * Subclasses build rows in getView, using getList and getmInflater.
 */
package com.neusoft.gopayny.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List that subclasses fill and show through getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private final List<T> mList;
	private final LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> mList) {
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when rows are inserted or removed.
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}
}
