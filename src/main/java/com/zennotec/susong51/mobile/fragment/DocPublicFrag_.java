/*
 * Subclass of DocPublicFrag that carries out its annotations. In onCreate it injects the beans and
 * the title string, and in onViewCreated it binds the views and then calls initFilter and init, in
 * that order. The methods marked for the UI thread are overridden to post onto handler_, with
 * initData delayed by 200 ms, and the two fetch methods are handed to BackgroundExecutor. Each
 * wrapper calls the superclass body inside a try that logs a RuntimeException instead of
 * rethrowing it. FragmentBuilder_ creates instances with an empty argument bundle.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.DocPublicLogic_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.view.MultiSpinner;

import java.util.List;
import java.util.Map;

public final class DocPublicFrag_
    extends DocPublicFrag
{

    /**
     * Root view of the fragment; findViewById searches only inside it.
     */
    private View contentView_;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * fragment, so posted work runs on that thread.
     */
    private Handler handler_ = new Handler();

    public DocPublicFrag_() {
    }

    private void init_(Bundle savedInstanceState) {
        // The beans are set before super.onCreate runs, so code in DocPublicFrag can use them from
        // onCreate onward.
        fyCache = FyCache_.getInstance_(getActivity());
        netUtils = NetUtils_.getInstance_(getActivity());
        docPublicLogic = DocPublicLogic_.getInstance_(getActivity());
        title = getActivity().getResources().getString(R.string.tab_title_doc_public);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // The views must be bound before initFilter and init run, because both use these fields.
        spWslb = ((MultiSpinner) findViewById(R.id.spWslb));
        spAjlb = ((MultiSpinner) findViewById(R.id.spAjlb));
        lvNewsList = ((PullToRefreshListView) findViewById(R.id.list_news));
        ((FyCache_) fyCache).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        ((DocPublicLogic_) docPublicLogic).afterSetContentView_();
        initFilter();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default onCreateView returns null, so the layout named in the annotation is inflated
        // here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_doc_public, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so contentView_ is set before the views are looked up.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has stored a root view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static DocPublicFrag_.FragmentBuilder_ builder() {
        return new DocPublicFrag_.FragmentBuilder_();
    }

    @Override
    public void showMsg(final String msg) {
        // The call returns at once and the toast appears when the posted runnable runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocPublicFrag_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("DocPublicFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void refreshComplete(final boolean isRefresh) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocPublicFrag_.super.refreshComplete(isRefresh);
                } catch (RuntimeException e) {
                    Log.e("DocPublicFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void addData(final List<Map<String, Object>> docList, final boolean isClear) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocPublicFrag_.super.addData(docList, isClear);
                } catch (RuntimeException e) {
                    Log.e("DocPublicFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void initData() {
        // Calls the superclass body 200 ms later, matching the delay set on the annotation.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    DocPublicFrag_.super.initData();
                } catch (RuntimeException e) {
                    Log.e("DocPublicFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }, 200);
    }

    @Override
    public void fetchNewData() {
        // The fetch runs off the UI thread; its results come back through addData or
        // refreshComplete, which post to handler_.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DocPublicFrag_.super.fetchNewData();
                } catch (RuntimeException e) {
                    Log.e("DocPublicFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void fetchOldData() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DocPublicFrag_.super.fetchOldData();
                } catch (RuntimeException e) {
                    Log.e("DocPublicFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Reached only through builder().
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public DocPublicFrag build() {
            DocPublicFrag_ fragment_ = new DocPublicFrag_();
            // The bundle is empty, so the fragment starts with no arguments.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
