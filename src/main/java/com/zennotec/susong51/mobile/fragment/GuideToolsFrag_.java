package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.ToolCache_;
import com.zennotec.susong51.mobile.logic.ToolLogic_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of GuideToolsFrag that fills its argument and beans, binds the grid and its item
 * click, and moves refreshTools and handleRefreshResult between threads. Views are found only
 * through contentView_, so this class must be the one put in the fragment manager.
 */
public final class GuideToolsFrag_
    extends GuideToolsFrag
{

    private View contentView_;
    /**
     * Bound to the looper of the thread that builds the fragment, which must be the main thread
     * for the posted UI work.
     */
    private Handler handler_ = new Handler();

    /**
     * Runs before super.onCreate, so the argument and the beans are set before any parent code
     * uses them.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        toolCache = ToolCache_.getInstance_(getActivity());
        netUtils = NetUtils_.getInstance_(getActivity());
        toolLogic = ToolLogic_.getInstance_(getActivity());
        networkStateUtils = NetworkStateUtils_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * gridView is bound before init, which fills it at once. initActionBar runs first, as it is
     * declared first.
     */
    private void afterSetContentView_() {
        gridView = ((GridView) findViewById(R.id.tool_gridview));
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.tool_gridview));
            // A layout without the grid gets no listener instead of a crash.
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        gridViewItemClick(parent.getAdapter().getItem(position));
                    }

                }
                );
            }
        }
        ((ToolCache_) toolCache).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        ((ToolLogic_) toolLogic).afterSetContentView_();
        ((NetworkStateUtils_) networkStateUtils).afterSetContentView_();
        initActionBar();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Otherwise tool_main is inflated unattached, because
        // the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tool_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Looks only inside contentView_, and returns null before onCreateView has stored it.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * A missing key leaves title unchanged.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("title")) {
                try {
                    title = args_.getString("title");
                } catch (ClassCastException e) {
                    Log.e("GuideToolsFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void handleRefreshResult(final Integer result) {
        // Posts to the main thread and returns at once. Exceptions are logged and go no further.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideToolsFrag_.super.handleRefreshResult(result);
                } catch (RuntimeException e) {
                    Log.e("GuideToolsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void refreshTools() {
        // Runs the server update off the main thread; its result reaches the UI only through
        // handleRefreshResult.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    GuideToolsFrag_.super.refreshTools();
                } catch (RuntimeException e) {
                    Log.e("GuideToolsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns a GuideToolsFrag_ typed as the parent, with whatever arguments were set.
         */
        public GuideToolsFrag build() {
            GuideToolsFrag_ fragment_ = new GuideToolsFrag_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public GuideToolsFrag_.FragmentBuilder_ title(String title) {
            args_.putString("title", title);
            return this;
        }

    }

}
