/*
 * Inflates a cell layout once and stores itself in the cell's tag, so a recycled cell gives back
 * the same helper and only its contents are set again. QuickAdapter calls get for each position,
 * fills text and Picasso-loaded images by view id, then returns getView to the adapter view.
 */
package com.norvezo.chiji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Holds one cell, kept in the cell's tag so that a recycled cell is filled again.
 */
public class BaseAdapterHelper {
	private final Context context;
	private final View view;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutResId) {
		this.context = context;
		// attachToRoot is false: the parent only supplies layout params, and the adapter view adds
		// the cell itself.
		this.view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		view.setTag(this);
	}

	/**
	 * A non-null convertView must carry a helper in its tag, since the tag is cast back;
	 * layoutResId is ignored on reuse, so one adapter serves one layout.
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutResId) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutResId);
		}
		return (BaseAdapterHelper) convertView.getTag();
	}

	View getView() {
		return view;
	}

	public void setText(int viewId, String value) {
		TextView textView = view.findViewById(viewId);
		textView.setText(value);
	}

	public void setImageUrl(int viewId, String imageUrl) {
		ImageView imageView = view.findViewById(viewId);
		Picasso.with(context).load(imageUrl).into(imageView);
	}
}
