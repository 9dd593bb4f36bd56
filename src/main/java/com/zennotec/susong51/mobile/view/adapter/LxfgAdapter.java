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
 * Message rows: title, case number and message date from the "CTitle", "CAjAh" and "DLyrq" keys.
 * A null entry, which a full page brings at its end, is shown as the "load more" row. The adapter
 * works on the list it is given, so positions match the caller's list.
 */
public class LxfgAdapter extends ArrayAdapter<Map<String, String>> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_MORE = 1;

	private int resource;
	private LayoutInflater inflater;
	/**
	 * Set when a load-more page came back empty. The load-more row then says there is nothing
	 * more, but stays clickable so the same page can be asked for again.
	 */
	private boolean noMoreData = false;

	public LxfgAdapter(Context context, int resource, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, resource, textViewResourceId, objects);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces every row with the first page.
	 */
	public void refreshDatas(List<Map<String, String>> datas) {
		noMoreData = false;
		clear();
		addAll(datas);
	}

	/**
	 * Appends a page. The old load-more row is dropped first; a full new page brings its own.
	 */
	public void addDatas(List<Map<String, String>> datas) {
		noMoreData = false;
		remove(null);
		addAll(datas);
	}

	public void showNoMoreData() {
		noMoreData = true;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) == null ? TYPE_MORE : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> item = getItem(position);
		View view = convertView;
		if (item == null) {
			if (view == null) {
				view = inflater.inflate(R.layout.lxfg_list_more_item, parent, false);
			}
			((TextView) view.findViewById(R.id.tv_load_more)).setText(noMoreData ? R.string.lxfg_no_more_data : R.string.lxfg_load_more);
			return view;
		}
		if (view == null) {
			view = inflater.inflate(resource, parent, false);
		}
		bindItem(view, item);
		return view;
	}

	protected void bindItem(View view, Map<String, String> item) {
		((TextView) view.findViewById(R.id.title)).setText(item.get("CTitle"));
		((TextView) view.findViewById(R.id.ah)).setText(item.get("CAjAh"));
		((TextView) view.findViewById(R.id.lyrq)).setText(item.get("DLyrq"));
	}
}
