/*
 * Supplies the access point list of ApModeSettings to a list view. The count and the items come
 * from settings.scannedAps rather than the list given to the ArrayAdapter constructor, so
 * assigning a new scannedAps changes what is shown. The selected position is drawn with a
 * half-transparent background.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tutk.P2PCam264.settings.AccessPoint;

import java.util.List;

import tw.com.px.hdmommycan.R;

final class ApListAdapter extends ArrayAdapter {

	/**
	 * -1 means no row is highlighted, since no position equals it.
	 */
	private int selected = -1;
	final ApModeSettings settings;

	public ApListAdapter(final ApModeSettings settings, final Context context, final List items) {
		super(context, R.layout.ap_list_item, R.id.ap_list_item_name, items);
		this.settings = settings;
	}

	public final int getSelected() {
		return selected;
	}

	public final AccessPoint getEntry(final int position) {
		// The position must lie within scannedAps; the cast expects AccessPoint elements.
		return (AccessPoint) settings.scannedAps.get(position);
	}

	public final void setSelected(final int selected) {
		this.selected = selected;
	}

	@Override
	public final int getCount() {
		return settings.scannedAps.size();
	}

	@Override
	public final Object getItem(final int i) {
		return getEntry(i);
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.ap_list_item, null);
		// The background is set in both branches because a recycled row may still carry the
		// highlight of another position.
		if (position == selected)
			convertView.setBackgroundColor(settings.getResources().getColor(R.color.half_transparent));
		else
			convertView.setBackgroundColor(settings.getResources().getColor(R.color.transparent));

		final TextView nameTextView = (TextView) convertView.findViewById(R.id.ap_list_item_name);
		final String name = getEntry(position).getSsid();
		nameTextView.setText(name);

		return convertView;
	}
}
