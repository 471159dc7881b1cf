package com.norvezo.chiji.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Holds one cell's views, kept in the cell's tag so that a recycled cell is filled again.
 */
public class BaseAdapterHelper {
	private final Context context;
	private final View view;
	private final SparseArray<View> views = new SparseArray<View>();

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutResId) {
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		view.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutResId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutResId);
		}
		return (BaseAdapterHelper) convertView.getTag();
	}

	View getView() {
		return view;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V retrieveView(int viewId) {
		View found = views.get(viewId);
		if (found == null) {
			found = view.findViewById(viewId);
			views.put(viewId, found);
		}
		return (V) found;
	}

	public void setText(int viewId, String value) {
		TextView textView = retrieveView(viewId);
		textView.setText(value);
	}

	public void setImageUrl(int viewId, String imageUrl) {
		ImageView imageView = retrieveView(viewId);
		Picasso.with(context).load(imageUrl).into(imageView);
	}
}
