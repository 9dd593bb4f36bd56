/*
 * Extends GuideDetailFrag with the wiring its base class expects: before onCreate it fills
 * configPrefs, the title and newsId arguments and the helper beans, and once the view exists it
 * binds container, notifies each bean, then calls initActionBar and init. Four methods are
 * overridden so the base logic runs on another thread: reloadUrl and showNewsDetail are posted to
 * handler_, and obtainNewsDetail and checkExpired go to BackgroundExecutor. Each of them returns
 * at once and logs any RuntimeException instead of throwing it to the caller. The nested builder
 * makes instances whose argument Bundle uses the keys that injectFragmentArguments_ reads.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.NewsLogic_;
import com.zennotec.susong51.mobile.pojo.NewsDetail;
import com.zennotec.susong51.mobile.utils.BrightnessSettings_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.DownloadHelper_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.WebUtils_;

public final class GuideDetailFrag_
    extends GuideDetailFrag
{

    /**
     * Root view kept from onCreateView; findViewById searches only inside it, so view lookups
     * return null until onCreateView has run.
     */
    private View contentView_;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * every runnable posted through it runs on that thread.
     */
    private Handler handler_ = new Handler();

    /**
     * configPrefs is built and arguments are injected before the singleton beans are fetched, so
     * all fields are set before super.onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        configPrefs = new ConfigPrefs_(getActivity());
        injectFragmentArguments_();
        newsLogic = NewsLogic_.getInstance_(getActivity());
        brightnessSettings = BrightnessSettings_.getInstance_(getActivity());
        downloadHelper = DownloadHelper_.getInstance_(getActivity());
        webUtils = WebUtils_.getInstance_(getActivity());
        fyCache = FyCache_.getInstance_(getActivity());
        netUtils = NetUtils_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so that base-class code in onCreate already sees the
        // injected fields and arguments.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs only after the view exists: container must be bound, and every bean told about the
     * view, before initActionBar and init use them.
     */
    private void afterSetContentView_() {
        container = ((ViewGroup) findViewById(R.id.container));
        ((NewsLogic_) newsLogic).afterSetContentView_();
        ((BrightnessSettings_) brightnessSettings).afterSetContentView_();
        ((DownloadHelper_) downloadHelper).afterSetContentView_();
        ((WebUtils_) webUtils).afterSetContentView_();
        ((FyCache_) fyCache).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        initActionBar();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class is used as it is; otherwise frag_guide_detail is
        // inflated without attaching, because the fragment manager adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_guide_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so contentView_ is already set and findViewById can
        // find R.id.container.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * A missing Bundle or a missing key leaves the field at its current value. A
     * ClassCastException is logged and leaves the field unchanged.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("title")) {
                try {
                    title = args_.getString("title");
                } catch (ClassCastException e) {
                    Log.e("GuideDetailFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
            if (args_.containsKey("newsId")) {
                try {
                    newsId = args_.getLong("newsId");
                } catch (ClassCastException e) {
                    Log.e("GuideDetailFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void reloadUrl(final String url) {
        // Returns at once; the base reloadUrl runs later on handler_'s thread, and a
        // RuntimeException there is only logged.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideDetailFrag_.super.reloadUrl(url);
                } catch (RuntimeException e) {
                    Log.e("GuideDetailFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void showNewsDetail(final NewsDetail newsDetail, final View view) {
        // Same hand-off as reloadUrl: the base showNewsDetail runs on handler_'s thread with the
        // captured newsDetail and view.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideDetailFrag_.super.showNewsDetail(newsDetail, view);
                } catch (RuntimeException e) {
                    Log.e("GuideDetailFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void obtainNewsDetail(final long id, final View view) {
        // The base obtainNewsDetail runs on a BackgroundExecutor thread, so the caller is not
        // blocked while the detail is fetched.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideDetailFrag_.super.obtainNewsDetail(id, view);
                } catch (RuntimeException e) {
                    Log.e("GuideDetailFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void checkExpired(final String url) {
        // The base checkExpired runs off the calling thread; failures are logged, not propagated.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideDetailFrag_.super.checkExpired(url);
                } catch (RuntimeException e) {
                    Log.e("GuideDetailFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Collects arguments in one Bundle. Each build call creates a new fragment and hands it that
     * same Bundle instance, so later setter calls also change fragments built earlier.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public GuideDetailFrag build() {
            GuideDetailFrag_ fragment_ = new GuideDetailFrag_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public GuideDetailFrag_.FragmentBuilder_ title(String title) {
            args_.putString("title", title);
            return this;
        }

        /**
         * Stored with putLong because injectFragmentArguments_ reads newsId back with getLong.
         */
        public GuideDetailFrag_.FragmentBuilder_ newsId(long newsId) {
            args_.putLong("newsId", newsId);
            return this;
        }

    }

}
