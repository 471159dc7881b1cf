/*
 * Backs an adapter view with a list: count and item come straight from the list, and the position
 * doubles as the id. Each cell comes from BaseAdapterHelper, so recycled cells are reused, and the
 * subclass's convert fills it for the item.
 */
package com.norvezo.chiji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the given items: each cell is the given item layout, filled by convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutResId;
	private final List<T> data;

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		// The list is kept by reference, so getCount and getItem read its current contents.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		// The type comes from getItemViewType, which BaseAdapter answers with 0 unless a subclass
		// overrides it.
		convert(helper, getItem(position), getItemViewType(position));
		return helper.getView();
	}

	protected abstract void convert(BaseAdapterHelper helper, T item, int type);
}
