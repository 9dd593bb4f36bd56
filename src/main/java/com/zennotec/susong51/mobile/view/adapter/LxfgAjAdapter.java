package com.zennotec.susong51.mobile.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennotec.susong51.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * Case rows: case number and judge from the "CAh" and "CCbfg" keys. Paging and the "load more"
 * row work as in LxfgAdapter.
 */
public class LxfgAjAdapter extends LxfgAdapter {

	public LxfgAjAdapter(Context context, int resource, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	protected void bindItem(View view, Map<String, String> item) {
		((TextView) view.findViewById(R.id.ah)).setText(item.get("CAh"));
		((TextView) view.findViewById(R.id.cbfg)).setText(item.get("CCbfg"));
	}
}
