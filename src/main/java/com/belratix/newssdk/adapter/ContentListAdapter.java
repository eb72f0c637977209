/*
 * An adapter that always holds no items: getCount is 0, getItem is null and getView returns
 * whatever view it is handed. The constructor stores nothing.
 */
package com.belratix.newssdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The list under the article; nothing gives it items yet, so it holds none. */
public class ContentListAdapter extends BaseAdapter {

	public ContentListAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
