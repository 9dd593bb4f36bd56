/*
 * Adds setup and thread routing to DocSignListAct: it fills the helper singletons before the
 * superclass's onCreate runs, and it binds views and click handlers each time a layout is set,
 * calling intViews last. Methods that update the screen (list notifications, messages, dialogs,
 * sign results) are posted to a Handler and run later on the thread that built the activity. The
 * list loads and the sign task run on BackgroundExecutor instead. In both cases the call returns
 * at once, and a RuntimeException thrown in the superclass body is logged and dropped. A static
 * builder creates the explicit Intent that opens this screen.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.FileUtils_;
import com.zennotec.susong51.mobile.utils.WritIconUtils_;

import java.util.List;
import java.util.Map;

public final class DocSignListAct_
    extends DocSignListAct
{

    /**
     * Created when the activity instance is built, so it binds to that thread's Looper and every
     * posted Runnable runs there in posting order.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the bean fields are already set if the superclass's
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, so the views are bound and intViews
        // runs only after the superclass's onCreate has returned.
        setContentView(R.layout.dzsd_activity_doc_sign_list);
    }

    private void init_(Bundle savedInstanceState) {
        writIconUtils = WritIconUtils_.getInstance_(this);
        fileUtils = FileUtils_.getInstance_(this);
        sdCache = SdCache_.getInstance_(this);
        loginCache = LoginCache_.getInstance_(this);
        sdLogic = SdLogic_.getInstance_(this);
    }

    /**
     * Order matters: view fields first, then listeners, then each bean's own post-layout step, and
     * intViews last. A missing id leaves that field null, and its listener is then skipped.
     */
    private void afterSetContentView_() {
        btn_unsigned = findViewById(R.id.btn_unSigned);
        nodata_tips = ((TextView) findViewById(R.id.nodata_tips));
        unsignedtv = ((TextView) findViewById(R.id.unSigned_tv));
        searchLayout = findViewById(R.id.search_layout);
        signedtv = ((TextView) findViewById(R.id.signed_tv));
        list_unsigned = ((PullToRefreshListView) findViewById(R.id.list_unsigned));
        btn_signed = findViewById(R.id.btn_signed);
        list_signed = ((PullToRefreshListView) findViewById(R.id.list_signed));
        searchTv = ((TextView) findViewById(R.id.txtSearch));
        // The same id as btn_signed is looked up again; the local variable is reused for the
        // second button.
        View view = findViewById(R.id.btn_signed);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocSignListAct_.this.btnSignedClick();
                }

            }
            );
        }
        view = findViewById(R.id.btn_unSigned);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocSignListAct_.this.btnUnsignedClick();
                }

            }
            );
        }
        ((WritIconUtils_) writIconUtils).afterSetContentView_();
        ((FileUtils_) fileUtils).afterSetContentView_();
        ((SdCache_) sdCache).afterSetContentView_();
        ((LoginCache_) loginCache).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        // Last, so every view field and bean is ready when intViews uses them.
        intViews();
    }

    /**
     * All three overloads re-run the whole binding, so setting a second layout binds the views
     * again and calls intViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the framework has no onBackPressed dispatch, so the first back press
        // (repeat count 0) calls it by hand; the event is still passed on to super afterwards.
        if (SdkVersionHelper.getSdkInt() <5) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void notifyUnsignedList() {
        // Posting lets a background thread ask for a view update; the superclass body runs later,
        // so the caller cannot see its effects right away.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.notifyUnsignedList();
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showMsg(final int msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void clearSearchValue() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.clearSearchValue();
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showSignDialog(final String text) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.showSignDialog(text);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showMsg(final String msg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.showMsg(msg);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void notifyChangeSignedDatas(final List<Map<String, String>> copyList, final boolean refresh) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.notifyChangeSignedDatas(copyList, refresh);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void handleSignResult(final Integer result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.handleSignResult(result);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void notifyChangeUnsignedDatas(final List<Map<String, String>> copyList, final boolean refresh) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.notifyChangeUnsignedDatas(copyList, refresh);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void dismissDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.dismissDialog();
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void doSignTask(final String sdId) {
        // The superclass body runs on a BackgroundExecutor thread; any screen change it makes must
        // go through the posted methods above.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.doSignTask(sdId);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void loadSignedSdList(final boolean refresh) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.loadSignedSdList(refresh);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void loadUnSignedSdList(final boolean refresh) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    DocSignListAct_.super.loadUnSignedSdList(refresh);
                } catch (RuntimeException e) {
                    Log.e("DocSignListAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    /**
     * Keeps the caller's Context and one explicit Intent aimed at DocSignListAct_; the same Intent
     * object is returned by get and used by start.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DocSignListAct_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces the whole flag set, so calling flags twice keeps only the last
            // value.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can get a result back; any other Context falls back to a plain
            // start, and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
