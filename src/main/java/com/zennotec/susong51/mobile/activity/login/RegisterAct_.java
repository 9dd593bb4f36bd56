/*
 * Subclass of RegisterAct that the app launches in place of the base class. onCreate first reads
 * the isFirst extra and obtains the three beans, then calls the base onCreate, and then
 * setContentView, which binds views and clicks and runs the three init methods. sendCheckCode and
 * doRegister are handed to BackgroundExecutor and return at once, while both showMsg overloads are
 * posted through handler_ to the main thread. A RuntimeException inside any of these runnables is
 * logged and not rethrown. onActivityResult forwards only request code 1 to onResult.
 */
package com.zennotec.susong51.mobile.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.CardTypeCache_;
import com.zennotec.susong51.mobile.logic.ProUserLogic_;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils_;

/**
 * Subclass of RegisterAct that reads the isFirst extra, injects the beans, binds the form and its
 * buttons, and moves the annotated methods onto the UI or a background thread.
 */
public final class RegisterAct_
    extends RegisterAct
{

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so isFirst and the beans are already set when the base
        // onCreate and the later init methods run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView binds the views, then runs initActionBar, initWork and initButton in that
        // order.
        setContentView(R.layout.register);
    }

    private void init_(Bundle savedInstanceState) {
        // getIntent is already valid at this point in onCreate, so the launch extras can be read
        // before the layout exists.
        injectExtras_();
        proUserLogic = ProUserLogic_.getInstance_(this);
        networkUtils = NetworkStateUtils_.getInstance_(this);
        cardTypeCache = CardTypeCache_.getInstance_(this);
    }

    /**
     * Fields are assigned first, then listeners, then the bean hooks and finally the init methods,
     * so every view field and bean is set by the time initActionBar runs. An id missing from the
     * layout leaves its field null.
     */
    private void afterSetContentView_() {
        txtUsername = ((EditText) findViewById(R.id.txtUsername));
        txtPassword = ((EditText) findViewById(R.id.txtPassword));
        txtPassword2 = ((EditText) findViewById(R.id.txtPassword2));
        txtRealName = ((EditText) findViewById(R.id.txtRealName));
        spCardType = ((Spinner) findViewById(R.id.spCardType));
        txtCardID = ((EditText) findViewById(R.id.txtCardID));
        txtMobile = ((EditText) findViewById(R.id.txtMobile));
        txtCheckCode = ((EditText) findViewById(R.id.txtCheckCode));
        btnSendCheckCode = ((Button) findViewById(R.id.btnSendCheckCode));
        btnRegister = ((Button) findViewById(R.id.btnRegister));
        btnBackLogin = ((Button) findViewById(R.id.btnBackLogin));
        {
            View view = findViewById(R.id.btnBackLogin);
            // A layout without this button gets no listener instead of throwing a
            // NullPointerException.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified call reaches the activity's own method from inside the
                        // anonymous listener.
                        RegisterAct_.this.btnBackLoginClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnSendCheckCode);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterAct_.this.btnSendCheckCodeClick();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.btnRegister);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterAct_.this.btnRegisterClick();
                    }

                }
                );
            }
        }
        ((ProUserLogic_) proUserLogic).afterSetContentView_();
        ((NetworkStateUtils_) networkUtils).afterSetContentView_();
        ((CardTypeCache_) cardTypeCache).afterSetContentView_();
        // Each setContentView call repeats the whole binding and runs these three init methods
        // again.
        initActionBar();
        initWork();
        initButton();
    }

    /**
     * All three overloads end in afterSetContentView_, so the binding happens whichever way a
     * layout is set.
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
        // Below SDK 5 the back key is not routed to onBackPressed, so the first non-repeated press
        // is forwarded here.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        // Back-key handling by super still happens on every SDK, and its return value is passed on
        // unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        // The cast is unchecked, so a wrong type only fails when the result is stored in a typed
        // field. For example, a String extra under "isFirst" throws ClassCastException when it is
        // assigned below.
        return ((T) object);
    }

    /**
     * A missing "isFirst" extra leaves the field at its declared default.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        // An intent started without extras returns null here, and isFirst then keeps its default.
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("isFirst")) {
                try {
                    isFirst = cast_(extras_.get("isFirst"));
                } catch (ClassCastException e) {
                    Log.e("RegisterAct_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reads the extras of a new intent. The views set up from them are not set up again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent runs first, so getIntent inside injectExtras_ returns the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showMsg(final int resId, final int msgType) {
        // The caller returns at once and the message appears later on the main thread, which lets
        // background methods call this safely.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // A RuntimeException in the base showMsg is logged under this class's tag and
                // dropped, so it does not propagate out of the posted runnable.
                try {
                    RegisterAct_.super.showMsg(resId, msgType);
                } catch (RuntimeException e) {
                    Log.e("RegisterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showMsg(final String msg, final int msgType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    RegisterAct_.super.showMsg(msg, msgType);
                } catch (RuntimeException e) {
                    Log.e("RegisterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void sendCheckCode() {
        // Every call to sendCheckCode on this instance goes through this override, including calls
        // made by the base click handler, so the base body always runs on a worker thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    RegisterAct_.super.sendCheckCode();
                } catch (RuntimeException e) {
                    Log.e("RegisterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void doRegister() {
        // The base doRegister runs on a worker thread, so it must not touch views directly. The
        // showMsg overloads above post their work to the main thread instead.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    RegisterAct_.super.doRegister();
                } catch (RuntimeException e) {
                    Log.e("RegisterAct_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs for every request code. Any code other than 1 gets only that
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 (REQUEST_CODE, the login page) is dispatched to onResult.
            case 1:
                onResult(resultCode, data);
                break;
        }
    }

}
