/*
 * Extends GuideListFrag with the wiring its base class expects: before onCreate it injects the
 * channelId and title arguments and fetches the singleton beans, and once the view exists it binds
 * lvGuides, notifies the beans, then calls initActionBar and init. The UI-thread methods
 * refreshUi, endRefreshUi, showMsg, showLongMsg and delayRefresh are posted to handler_,
 * delayRefresh 200 ms later. fetchData is sent to BackgroundExecutor, so the fetch/refresh loop of
 * the base class hops between threads. Every overridden call returns at once and only logs a
 * RuntimeException. The nested builder stores arguments under the keys that
 * injectFragmentArguments_ reads.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.GuideLogic_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.NewsUtils_;

public final class GuideListFrag_
    extends GuideListFrag
{

    /**
     * Root view from onCreateView; findViewById searches only inside it and returns null before it
     * is set.
     */
    private View contentView_;
    /**
     * Bound to the looper of the thread that constructs the fragment; refreshUi and the others run
     * their base code there even when called from the fetch thread.
     */
    private Handler handler_ = new Handler();

    /**
     * Arguments are injected first, then the beans are fetched with the host activity, all before
     * super.onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        netUtils = NetUtils_.getInstance_(getActivity());
        newsUtils = NewsUtils_.getInstance_(getActivity());
        guideLogic = GuideLogic_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * lvGuides must be bound before init, because init sets up the list's listeners and then calls
     * initData and delayRefresh, which use it.
     */
    private void afterSetContentView_() {
        lvGuides = ((PullToRefreshExpandableListView) findViewById(R.id.lvGuides));
        ((NetUtils_) netUtils).afterSetContentView_();
        ((NewsUtils_) newsUtils).afterSetContentView_();
        ((GuideLogic_) guideLogic).afterSetContentView_();
        initActionBar();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class is kept; otherwise frag_guide_group_list is inflated
        // without attaching, since the fragment manager attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_guide_group_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, once contentView_ holds the inflated layout.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * A missing Bundle or key leaves the field as it is; a ClassCastException is logged and also
     * leaves the field as it is.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("channelId")) {
                try {
                    channelId = args_.getString("channelId");
                } catch (ClassCastException e) {
                    Log.e("GuideListFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
            if (args_.containsKey("title")) {
                try {
                    title = args_.getString("title");
                } catch (ClassCastException e) {
                    Log.e("GuideListFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void refreshUi() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideListFrag_.super.refreshUi();
                } catch (RuntimeException e) {
                    Log.e("GuideListFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void endRefreshUi() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideListFrag_.super.endRefreshUi();
                } catch (RuntimeException e) {
                    Log.e("GuideListFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void showLongMsg(final String msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideListFrag_.super.showLongMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("GuideListFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void delayRefresh() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideListFrag_.super.delayRefresh();
                } catch (RuntimeException e) {
                    Log.e("GuideListFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        }, 200);
    }

    @Override
    public void showMsg(final String msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideListFrag_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("GuideListFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void fetchData() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideListFrag_.super.fetchData();
                } catch (RuntimeException e) {
                    Log.e("GuideListFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Collects arguments in one Bundle. Each build call creates a new GuideListFrag_ and passes it
     * that same Bundle instance.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public GuideListFrag build() {
            GuideListFrag_ fragment_ = new GuideListFrag_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public GuideListFrag_.FragmentBuilder_ channelId(String channelId) {
            // Stored with putString under "channelId", the key and type that
            // injectFragmentArguments_ reads.
            args_.putString("channelId", channelId);
            return this;
        }

        public GuideListFrag_.FragmentBuilder_ title(String title) {
            args_.putString("title", title);
            return this;
        }

    }

}
