package com.zennotec.susong51.mobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennotec.susong51.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * Delivery rows for the signed and unsigned lists: case number, writ names and delivery date,
 * read from the "ah", "writs" and "sdsj" keys of each row map. The adapter works on the list it
 * is given, so the caller's list and the shown rows stay the same.
 */
public class DzsdAdapter extends ArrayAdapter<Map<String, String>> {

	private int resource;
	private LayoutInflater inflater;

	public DzsdAdapter(Context context, int resource, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, resource, textViewResourceId, objects);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces every row with datas, as a refresh from page 1 does.
	 */
	public void refreshDatas(List<Map<String, String>> datas) {
		clear();
		addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(resource, parent, false);
		}
		Map<String, String> item = getItem(position);
		((TextView) view.findViewById(R.id.tv_sd_ah)).setText(item.get("ah"));
		((TextView) view.findViewById(R.id.tv_sd_writ)).setText(item.get("writs"));
		((TextView) view.findViewById(R.id.tv_sd_sdsj)).setText(item.get("sdsj"));
		return view;
	}
}
