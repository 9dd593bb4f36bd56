package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache_;

/**
 * Subclass of AjcxDtFrag that injects ajCache, binds the stage container and posts showMsg to the
 * main thread. Views are found only inside contentView_, which is set in onCreateView here.
 */
public final class AjcxDtFrag_
    extends AjcxDtFrag
{

    private View contentView_;
    /**
     * Bound to the looper of the thread that builds the fragment, so construct it on the main
     * thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        ajCache = AjCache_.getInstance_(getActivity());
    }

    /**
     * Runs from onViewCreated. jzjdListLayout is bound before init fills it from the current case.
     */
    private void afterSetContentView_() {
        jzjdListLayout = ((LinearLayout) findViewById(R.id.jzjdListLayout));
        ((AjCache_) ajCache).afterSetContentView_();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ajcx_ajdt_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null before onCreateView has stored a view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void showMsg(final String msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    AjcxDtFrag_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("AjcxDtFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

}
