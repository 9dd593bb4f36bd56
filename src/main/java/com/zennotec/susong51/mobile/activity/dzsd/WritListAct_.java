/*
 * Wires WritListAct to its runtime. onCreate first copies six string extras into the activity's
 * fields and fills three beans, then runs the parent's onCreate and sets the layout. Setting the
 * layout binds five header text views and the writ list, and adds an item listener that passes the
 * tapped position to lvWritListItemClick. It then runs initTextValue and initlvWritList. No method
 * here changes threads.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.utils.DownloadUtils_;
import com.zennotec.susong51.mobile.utils.WritIconUtils_;

/**
 * Subclass of WritListAct that injects its beans and the delivery extras, binds its views and the
 * item click. Start this class, not the parent.
 */
public final class WritListAct_
    extends WritListAct
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and beans are set before super.onCreate, which reloads the list by the "name"
        // extra through sdCache.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dzsd_activity_writ_list);
    }

    /**
     * injectExtras_ runs before any bean is fetched, so every extra field is set by the time the
     * beans exist.
     */
    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        writIconUtils = WritIconUtils_.getInstance_(this);
        downloadUtils = DownloadUtils_.getInstance_(this);
        // Each bean is fetched with this activity as context; their view hooks wait for
        // afterSetContentView_.
        sdCache = SdCache_.getInstance_(this);
    }

    /**
     * Runs after every setContentView overload. The @AfterViews methods run last, in declaration
     * order: initTextValue, then initlvWritList.
     */
    private void afterSetContentView_() {
        // findViewById returns null for an id the layout lacks, and the field is then null without
        // any error here.
        tvAh = ((TextView) findViewById(R.id.tv_sd_ah));
        tvSdr = ((TextView) findViewById(R.id.tv_sd_sdr_value));
        tvBgdh = ((TextView) findViewById(R.id.tv_sd_official_tel_value));
        tvTs = ((TextView) findViewById(R.id.tv_sd_ts_value));
        tvFy = ((TextView) findViewById(R.id.tv_sd_fy_value));
        lvWritList = ((ListView) findViewById(R.id.list_writs));
        {
            // The list is looked up again as an AdapterView; if list_writs is absent, no listener
            // is set.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_writs));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position is passed, not the item or the row id, so
                        // lvWritListItemClick has to find the data for that row itself.
                        WritListAct_.this.lvWritListItemClick(position);
                    }

                }
                );
            }
        }
        ((WritIconUtils_) writIconUtils).afterSetContentView_();
        ((DownloadUtils_) downloadUtils).afterSetContentView_();
        ((SdCache_) sdCache).afterSetContentView_();
        // initTextValue runs before initlvWritList, so the header fields are filled before the
        // list is built.
        initTextValue();
        initlvWritList();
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
        // Below SDK 5, the first non-repeated back press also calls onBackPressed before
        // super.onKeyDown sees the event.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A missing key leaves its field null. initTextValue shows the no_value text for a null
     * office phone, court or delivery court.
     */
    private void injectExtras_() {
        // When there are extras, each of the six keys is checked and read on its own, so one bad
        // value does not stop the rest.
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("name")) {
                try {
                    // For example, if "name" holds an Integer, the cast fails and is logged,
                    // nameValue keeps its default, and "ah" is still read.
                    nameValue = ((String) extras_.get("name"));
                } catch (ClassCastException e) {
                    Log.e("WritListAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ah")) {
                try {
                    ahValue = ((String) extras_.get("ah"));
                } catch (ClassCastException e) {
                    Log.e("WritListAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("sdr")) {
                try {
                    sdrValue = ((String) extras_.get("sdr"));
                } catch (ClassCastException e) {
                    Log.e("WritListAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("bgdh")) {
                try {
                    bgdhValue = ((String) extras_.get("bgdh"));
                } catch (ClassCastException e) {
                    Log.e("WritListAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("ts")) {
                try {
                    tsValue = ((String) extras_.get("ts"));
                } catch (ClassCastException e) {
                    Log.e("WritListAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("fy")) {
                try {
                    fyValue = ((String) extras_.get("fy"));
                } catch (ClassCastException e) {
                    Log.e("WritListAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras for a new intent. The shown values and list are not rebuilt.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // Only the fields are refreshed; initTextValue and initlvWritList are not called again
        // here.
        super.setIntent(newIntent);
        injectExtras_();
    }

}
