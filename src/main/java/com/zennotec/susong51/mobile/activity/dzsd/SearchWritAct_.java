/*
 * Wires SearchWritAct to its runtime. The four beans are filled before the parent's onCreate, and
 * once the layout is set the search box, the clear icon and the result list are bound. A tap on
 * the clear icon calls imgClearClick. Each edit of the search box calls etSearchTextChange with
 * the new text, then etSearchAfterTextChange with the Editable. No method here changes threads, so
 * every callback runs on the thread that delivers the view events.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.ConfigUtils_;
import com.zennotec.susong51.mobile.utils.WritIconUtils_;

/**
 * Subclass of SearchWritAct that injects its beans, binds its views, the clear icon and the
 * search box's text callbacks. Start this class, not the parent.
 */
public final class SearchWritAct_
    extends SearchWritAct
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans are set before super.onCreate, which reads the search history through
        // configUtils.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views and then runs initLvWritSearch.
        setContentView(R.layout.dzsd_activity_search_writs);
    }

    /**
     * Each bean is taken from its getInstance_ with this activity as context; their view hooks run
     * later, from afterSetContentView_.
     */
    private void init_(Bundle savedInstanceState) {
        sdCache = SdCache_.getInstance_(this);
        sdLogic = SdLogic_.getInstance_(this);
        writIconUtils = WritIconUtils_.getInstance_(this);
        configUtils = ConfigUtils_.getInstance_(this);
    }

    /**
     * Runs after every setContentView overload. One TextWatcher on et_search carries both the
     * text-change and the after-text-change callbacks.
     */
    private void afterSetContentView_() {
        etSearch = ((EditText) findViewById(R.id.et_search));
        imgClear = ((ImageView) findViewById(R.id.img_clear));
        lvWritSearch = ((ListView) findViewById(R.id.list_search));
        {
            // If the layout has no img_clear view, no click listener is set and imgClear is null.
            View view = findViewById(R.id.img_clear);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchWritAct_.this.imgClearClick();
                    }

                }
                );
            }
        }
        {
            // et_search is read here as a TextView only to attach the watcher; it is the same view
            // that etSearch holds as an EditText.
            final TextView view = ((TextView) findViewById(R.id.et_search));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    // Nothing is done before a change; only the two later callbacks are forwarded.
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged gets the full new text. For example, typing b into "a"
                        // passes "ab", and afterTextChanged then follows with the same content as
                        // an Editable.
                        SearchWritAct_.this.etSearchTextChange(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        SearchWritAct_.this.etSearchAfterTextChange(s);
                    }

                }
                );
            }
        }
        ((SdCache_) sdCache).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        ((WritIconUtils_) writIconUtils).afterSetContentView_();
        ((ConfigUtils_) configUtils).afterSetContentView_();
        // The watcher is already attached at this point, so any text put into et_search from here
        // on reaches etSearchTextChange.
        initLvWritSearch();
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
        // Below SDK 5, the first non-repeated back press also calls onBackPressed before the event
        // goes on to super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
