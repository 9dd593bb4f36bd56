package com.zennotec.susong51.mobile.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.logic.AjcxLogic_;
import com.zennotec.susong51.mobile.logic.MsgLogic_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Carries out the injection and threading declared by MyCaseFrag's annotations. Only instances of
 * this class, such as those from builder(), get fields set and calls dispatched.
 */
public final class MyCaseFrag_ extends MyCaseFrag {

    private View contentView_;

    /**
     * Bound to the looper of the constructing thread; showMsg and delayRefresh post there, so that
     * must be the main thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate(), which calls ajcxLogic and delayRefresh(); the beans
        // and strings have to be set first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity()
                .getResources();
        NOLOGIN_DZSD = resources_.getString(R.string.no_login_dzsd);
        MYCASE_NOLOGIN_ERROR = resources_.getString(R.string.mycase_nologin_error);
        NOLOGIN_ERROR = resources_.getString(R.string.ajcx_nologin_error);
        AJ_LOADING = resources_.getString(R.string.ajcx_loading);
        MSG_NOLOGIN_ERROR = resources_.getString(R.string.msg_nologin_error);
        networkUtils = NetworkStateUtils_.getInstance_(getActivity());
        loginCache = LoginCache_.getInstance_(getActivity());
        netUtils = NetUtils_.getInstance_(getActivity());
        ajcxLogic = AjcxLogic_.getInstance_(getActivity());
        msgLogic = MsgLogic_.getInstance_(getActivity());
    }

    private void afterSetContentView_() {
        ajListView = ((PullToRefreshListView) findViewById(R.id.list_aj));
        ((NetworkStateUtils_) networkUtils).afterSetContentView_();
        ((LoginCache_) loginCache).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        ((AjcxLogic_) ajcxLogic).afterSetContentView_();
        ((MsgLogic_) msgLogic).afterSetContentView_();
        // Runs from onViewCreated, after ajListView is found, so init() can configure the list.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the declared layout when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mycase, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has stored a view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MyCaseFrag build() {
            MyCaseFrag_ fragment_ = new MyCaseFrag_();
            // The arguments bundle is always empty; the builder offers no setters.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    @Override
    public void showMsg(final int resId, final int msgType) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // A runtime exception in posted work is only logged, never rethrown, so a failed
                // UI update leaves the refresh state as it was.
                try {
                    MyCaseFrag_.super.showMsg(resId, msgType);
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MyCaseFrag_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void delayRefresh() {
        // This 200 ms matches the delay declared on delayRefresh().
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MyCaseFrag_.super.delayRefresh();
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        } , 200);
    }

    @Override
    public void fetchAjFromServer() {
        // Runs off the main thread. Results return only through showMsg(), which posts back to
        // handler_.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyCaseFrag_.super.fetchAjFromServer();
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void fetchMsgCount() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyCaseFrag_.super.fetchMsgCount();
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showMsgCount(final int count) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MyCaseFrag_.super.showMsgCount(count);
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void fetchMoreAjFromServer(final long timestamp) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MyCaseFrag_.super.fetchMoreAjFromServer(timestamp);
                } catch (RuntimeException e) {
                    Log.e("MyCaseFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
