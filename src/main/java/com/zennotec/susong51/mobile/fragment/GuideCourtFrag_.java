/*
 * Subclass of GuideCourtFrag that wires it up: it fills guideLogic, fyCache and the title argument
 * in onCreate, binds container and refreshView once the view is created, then calls initActionBar
 * and init in that order. It also moves the annotated methods onto the threads they need.
 * initCourtChannel, refreshUI, refreshComplete and delayRefresh are posted to handler_, and
 * fetchData runs on BackgroundExecutor. Each posted call catches RuntimeException and logs it, so
 * a failure inside the task is logged and the app keeps running.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.GuideLogic_;

public final class GuideCourtFrag_ extends GuideCourtFrag {

    private View contentView_;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so posted UI work
     * runs on that thread.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // These run before super.onCreate, so title and both beans are set before any of the
        // parent's code reads them.
        injectFragmentArguments_();
        guideLogic = GuideLogic_.getInstance_(getActivity());
        fyCache = FyCache_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // View fields are bound before initActionBar and init run, because init uses both
        // container and refreshView.
        container = (ViewGroup) findViewById(R.id.container);
        refreshView = ((PullToRefreshScrollView) findViewById(R.id.refreshView));
        ((GuideLogic_) guideLogic).afterSetContentView_();
        ((FyCache_) fyCache).afterSetContentView_();
        initActionBar();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the parent returns no view, this fragment inflates its own layout without
            // attaching it; the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.frag_guide_court, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so binding is only valid
        // from onViewCreated on.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Collects arguments in a Bundle that build() attaches to a new fragment;
     * injectFragmentArguments_ reads "title" back out in onCreate.
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public GuideCourtFrag build() {
            GuideCourtFrag_ fragment_ = new GuideCourtFrag_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args_.putString("title", title);
            return this;
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves title as null; if reading it throws ClassCastException, the
            // error is logged and title keeps its default.
            if (args_.containsKey("title")) {
                try {
                    title = args_.getString("title");
                } catch (ClassCastException e) {
                    Log.e("GuideCourtFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void initCourtChannel(final View vCourt, final String fyId) {
        // The call is posted, not run directly, so code that calls it runs to its end first; in
        // fetchData this puts it after the addView posted just before it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    GuideCourtFrag_.super.initCourtChannel(vCourt, fyId);
                } catch (RuntimeException e) {
                    Log.e("GuideCourtFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void refreshUI() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    GuideCourtFrag_.super.refreshUI();
                } catch (RuntimeException e) {
                    Log.e("GuideCourtFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    GuideCourtFrag_.super.refreshComplete();
                } catch (RuntimeException e) {
                    Log.e("GuideCourtFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void delayRefresh() {
        // The 200 ms matches the delay set on delayRefresh in the parent, so the first refresh
        // starts after the initial posted channel setup.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    GuideCourtFrag_.super.delayRefresh();
                } catch (RuntimeException e) {
                    Log.e("GuideCourtFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }, 200);
    }

    @Override
    public void fetchData() {
        // The parent's fetchData runs on BackgroundExecutor's threads; the calls it makes to
        // initCourtChannel and refreshComplete come back through handler_.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    GuideCourtFrag_.super.fetchData();
                } catch (RuntimeException e) {
                    Log.e("GuideCourtFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
