/*
 * Subclass that supplies the wiring the annotations on LitigateGuideFrag ask for. It injects
 * guideLogic in onCreate, inflates frag_litigate_guide, binds gvChannels once the view exists and
 * then calls init. The UI-thread methods are re-posted to a Handler, with delayRefresh delayed by
 * 200 ms, and fetchData is handed to BackgroundExecutor; each of these runs the base body through
 * super. Runtime exceptions in those bodies are logged instead of thrown, so a failure ends only
 * that task. FragmentBuilder_ creates instances that carry an empty arguments Bundle.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.GuideLogic_;
import com.zennotec.susong51.mobile.pojo.ChannelInfo;

import java.util.List;

public final class LitigateGuideFrag_
    extends LitigateGuideFrag
{

    private View contentView_;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs it, and
     * the UI-thread bodies run on that thread.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so guideLogic is set before the base onCreate or any later
        // callback can use it.
        guideLogic = GuideLogic_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // gvChannels must be bound before init, which configures it straight away. The GuideLogic_
        // hook also runs before init.
        gvChannels = ((PullToRefreshGridView) findViewById(R.id.gvChannels));
        ((GuideLogic_) guideLogic).afterSetContentView_();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment's view is used if it returns one. Otherwise the layout is inflated
        // here and kept for findViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_litigate_guide, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, which findViewById needs.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Until onCreateView stores the view there is nothing to search, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static LitigateGuideFrag_.FragmentBuilder_ builder() {
        return new LitigateGuideFrag_.FragmentBuilder_();
    }

    @Override
    public void showMsg(final String msg) {
        // The body runs later on handler_'s thread, so this call returns before the toast appears,
        // even when it is called on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LitigateGuideFrag_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("LitigateGuideFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void addData(final List<ChannelInfo> channelList) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LitigateGuideFrag_.super.addData(channelList);
                } catch (RuntimeException e) {
                    Log.e("LitigateGuideFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void delayRefresh() {
        // Waits 200 ms, then runs the base delayRefresh, which starts refreshChannel.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    LitigateGuideFrag_.super.delayRefresh();
                } catch (RuntimeException e) {
                    Log.e("LitigateGuideFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }, 200);
    }

    @Override
    public void refreshComplete(final boolean isRefresh) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LitigateGuideFrag_.super.refreshComplete(isRefresh);
                } catch (RuntimeException e) {
                    Log.e("LitigateGuideFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void refresh() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    LitigateGuideFrag_.super.refresh();
                } catch (RuntimeException e) {
                    Log.e("LitigateGuideFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void fetchData() {
        // Runs the base fetchData on BackgroundExecutor. Its follow-up calls to refresh or
        // refreshComplete dispatch to the handler-posting overrides above.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    LitigateGuideFrag_.super.fetchData();
                } catch (RuntimeException e) {
                    Log.e("LitigateGuideFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns this subclass typed as LitigateGuideFrag, so the injection and thread dispatch
         * above apply to fragments made this way.
         */
        public LitigateGuideFrag build() {
            LitigateGuideFrag_ fragment_ = new LitigateGuideFrag_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
