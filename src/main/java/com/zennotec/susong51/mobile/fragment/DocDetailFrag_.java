package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.BrightnessSettings_;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.WebUtils_;

/**
 * Subclass of DocDetailFrag that fills its arguments and beans, binds the WebView and moves
 * checkExpired and reloadUrl between threads. Views are found only through contentView_, so this
 * class must be the one put in the fragment manager.
 */
public final class DocDetailFrag_
    extends DocDetailFrag
{

    private View contentView_;
    /**
     * Bound to the looper of the thread that builds the fragment, which must be the main thread
     * for the posted UI work.
     */
    private Handler handler_ = new Handler();

    /**
     * Runs before super.onCreate, so url, title, docTitle and the beans are set before any parent
     * code uses them.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        webUtils = WebUtils_.getInstance_(getActivity());
        brightnessSettings = BrightnessSettings_.getInstance_(getActivity());
        netUtils = NetUtils_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * wvContent and every bean are bound first, so initActionBar and init can use them.
     */
    private void afterSetContentView_() {
        wvContent = ((WebView) findViewById(R.id.wvContent));
        ((WebUtils_) webUtils).afterSetContentView_();
        ((BrightnessSettings_) brightnessSettings).afterSetContentView_();
        ((NetUtils_) netUtils).afterSetContentView_();
        initActionBar();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Otherwise frag_doc_detail is inflated unattached,
        // because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frag_doc_detail, container, false);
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
     * A missing key leaves the field unchanged; init then treats a null url as "".
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("url")) {
                try {
                    url = args_.getString("url");
                } catch (ClassCastException e) {
                    Log.e("DocDetailFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
            if (args_.containsKey("title")) {
                try {
                    title = args_.getString("title");
                } catch (ClassCastException e) {
                    Log.e("DocDetailFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
            if (args_.containsKey("docTitle")) {
                try {
                    docTitle = args_.getString("docTitle");
                } catch (ClassCastException e) {
                    Log.e("DocDetailFrag_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void reloadUrl(final String url) {
        // Posts to the main thread and returns at once. Exceptions are logged and go no further.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocDetailFrag_.super.reloadUrl(url);
                } catch (RuntimeException e) {
                    Log.e("DocDetailFrag_", "A runtime exception was thrown while executing code in a runnable", e);
                }

            }
        });
    }

    @Override
    public void checkExpired(final String url) {
        // Runs the expiry check off the main thread; a reload reaches the WebView only through
        // reloadUrl.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DocDetailFrag_.super.checkExpired(url);
                } catch (RuntimeException e) {
                    Log.e("DocDetailFrag_", "A runtime exception was thrown while executing code in a runnable", e);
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
         * Returns a DocDetailFrag_ typed as the parent, with whatever arguments were set. An unset
         * key is simply absent.
         */
        public DocDetailFrag build() {
            DocDetailFrag_ fragment_ = new DocDetailFrag_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public DocDetailFrag_.FragmentBuilder_ url(String url) {
            args_.putString("url", url);
            return this;
        }

        public DocDetailFrag_.FragmentBuilder_ title(String title) {
            args_.putString("title", title);
            return this;
        }

        public DocDetailFrag_.FragmentBuilder_ docTitle(String docTitle) {
            args_.putString("docTitle", docTitle);
            return this;
        }

    }

}
