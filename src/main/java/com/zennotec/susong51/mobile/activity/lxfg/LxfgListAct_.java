/*
 * Subclass that does the wiring LxfgListAct's annotations ask for: it reads the "showDhf" extra,
 * gets the LxfgLogic_ instance, finds the views once the layout is set and then calls initViews.
 * Each @UiThread method is overridden to post the superclass body to a main-thread Handler, and
 * each @Background method to pass it to BackgroundExecutor, so a fetch and the view update it
 * triggers run on different threads. Every wrapped call catches RuntimeException and only logs it.
 * IntentBuilder_ builds the intent that starts this class.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.LxfgLogic_;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class LxfgListAct_
    extends LxfgListAct
{

    /**
     * Created along with the activity, which Android builds on the main thread. Posts therefore
     * run there, in the order they were made.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and the logic bean are injected before the superclass onCreate builds the action
        // bar. The layout is set afterwards, which in turn runs the view lookups and initViews.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lxfg_activity_lxfglist);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        lxfgLogic = LxfgLogic_.getInstance_(this);
    }

    private void afterSetContentView_() {
        yhf_tv = ((TextView) findViewById(R.id.yhf_tv));
        nodataTips = ((TextView) findViewById(R.id.nodata_tips));
        searchCommt = findViewById(R.id.search_commt);
        preMview = findViewById(R.id.dhflayout);
        txtSearch = ((EditText) findViewById(R.id.txtSearch));
        dhf_tv = ((TextView) findViewById(R.id.dhf_tv));
        lxfg_list = ((PullToRefreshListView) findViewById(R.id.lxfg_list));
        ((LxfgLogic_) lxfgLogic).afterSetContentView_();
        initViews();
    }

    /**
     * All three setContentView variants rerun the lookups and initViews, so setting the layout a
     * second time builds new adapters and listeners.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * On SDK levels below 5, the first press of the back key goes to onBackPressed. The event is
     * still passed to the superclass afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same as constructing IntentBuilder_ with this context.
     */
    public static LxfgListAct_.IntentBuilder_ intent(Context context) {
        return new LxfgListAct_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * The extra is stored as it is in the Object field; the Boolean check happens later, in
     * initViews. With no extras or no "showDhf" key the field stays null, which picks the yhf tab.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("showDhf")) {
                try {
                    showDhf = cast_(extras_.get("showDhf"));
                } catch (ClassCastException e) {
                    Log.e("LxfgListAct_", ("Could not cast extra to expected type, the field is left to its default value"), e);
                }
            }
        }
    }

    /**
     * Only the field is updated; the tab already chosen in initViews is not chosen again.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posting rather than calling directly lets a background fetch update views. A
     * RuntimeException in the body is logged and the runnable ends without rethrowing.
     */
    public void notifyRefreshYhfDatas(final List<Map<String, String>> datas) {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.notifyRefreshYhfDatas(datas);
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void notifyLoadMoreDhfDatas(final List<Map<String, String>> datas) {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.notifyLoadMoreDhfDatas(datas);
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    /**
     * Reached from a background load-more, so the adapter call has to be moved onto the main
     * thread.
     */
    public void noMoreData() {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.noMoreData();
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void notifyRefreshDhfDatas(final List<Map<String, String>> datas) {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.notifyRefreshDhfDatas(datas);
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    /**
     * Because the background method posts this, the dialog appears only when the main thread
     * reaches this runnable, not at the moment the fetch starts.
     */
    public void showSignDialog(final String text) {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.showSignDialog(text);
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void notifyLoadMoreYhfDatas(final List<Map<String, String>> datas) {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.notifyLoadMoreYhfDatas(datas);
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void showNoData() {
        handler_ .post(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.showNoData();
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    /**
     * Runs the whole fetch on a BackgroundExecutor thread, so callers such as the tab handlers and
     * the search button return at once.
     */
    public void refreshYhfDatas() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.refreshYhfDatas();
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void loadMoreYhfDatas() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.loadMoreYhfDatas();
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void refreshDhfDatas() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.refreshDhfDatas();
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    public void loadMoreDhfDatas() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    LxfgListAct_.super.loadMoreDhfDatas();
                } catch (RuntimeException e) {
                    Log.e("LxfgListAct_", ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        });
    }

    /**
     * Fluent builder: chain showDhf and flags, then call start, startForResult or get.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, LxfgListAct_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * Replaces any flags already on the intent instead of adding to them.
         */
        public LxfgListAct_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Without an Activity context no result can be delivered, so it falls back to a plain
         * start and requestCode is not used.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * The value must be Serializable, or the cast throws ClassCastException. Pass a Boolean so
         * initViews can read it.
         */
        public LxfgListAct_.IntentBuilder_ showDhf(Object showDhf) {
            intent_.putExtra("showDhf", (Serializable) showDhf);
            return this;
        }
    }

}
