/*
 * Turns a fixed array of DashboardItem into one TextView cell per item, with the item's icon drawn
 * above its optional text label. The item's own id is used as the row id.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldeza.walkingobjectslwp.R;

public class DashboardAdapter extends BaseAdapter {

	/**
	 * The array is used exactly as passed in. Positions index it directly, so a position outside
	 * 0..length-1 throws.
	 */
	private final DashboardItem[] items;
	private LayoutInflater inflater;

	public DashboardAdapter(DashboardItem[] items, Context ctx) {
		this.items = items;
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return items[position].getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DashboardItem item = items[position];

		TextView tv;
		// Reuses a recycled view when the list offers one and inflates dashboard_item otherwise.
		// That layout's root must be a TextView, or the cast fails.
		if (convertView == null) {
			tv = (TextView) inflater.inflate(R.layout.dashboard_item, null);
		} else {
			tv = (TextView) convertView;
		}

		// The icon resource goes in the top drawable slot, and the other three slots are cleared
		// with 0.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
		// A text resource of 0 means no label. The text is set to empty rather than left alone, so
		// a recycled cell does not keep an earlier item's label.
		if (item.getText() != 0) {
			tv.setText(item.getText());
		} else {
			tv.setText("");
		}
		return tv;
	}
}
