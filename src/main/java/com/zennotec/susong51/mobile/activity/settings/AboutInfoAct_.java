package com.zennotec.susong51.mobile.activity.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;

/**
 * Subclass of AboutInfoAct that applies dzsd_activity_about_info, binds the list and its item
 * clicks, and then fills the list through initListView.
 */
public final class AboutInfoAct_
    extends AboutInfoAct
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // AboutInfoAct.onCreate fills dataList before the layout is set, so the adapter made in
        // initListView already has its rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dzsd_activity_about_info);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        listView = ((ListView) findViewById(R.id.list_about));
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_about));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listViewItemClick(position);
                    }

                }
                );
            }
        }
        initListView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press
        // is forwarded here.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
