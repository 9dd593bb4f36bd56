/*
 * Wires SettingFrag into the fragment lifecycle. onCreate first fills configPrefs and five beans,
 * then runs the parent's onCreate; onCreateView keeps the sys_info root in contentView_;
 * onViewCreated then binds eight views, attaches two button listeners and five list item listeners
 * that forward to the parent's handlers, runs each bean's afterSetContentView_ hook and finally
 * calls initListView. Every lookup searches under contentView_, so the fields and listeners exist
 * only after onCreateView has stored a view.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.utils.AppVersionUtils_;
import com.zennotec.susong51.mobile.utils.BrightnessSettings_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;

/**
 * Subclass of SettingFrag that fills its beans and preferences, binds the views of sys_info and
 * wires the button clicks and list item clicks. SettingAct puts this class into its container.
 */
public final class SettingFrag_
    extends SettingFrag
{

    /**
     * Root view stored by onCreateView; every findViewById here searches only beneath it.
     */
    private View contentView_;

    /**
     * Runs before super.onCreate. configPrefs is built anew each time; the beans come from
     * getInstance_.
     */
    private void init_(Bundle savedInstanceState) {
        configPrefs = new ConfigPrefs_(getActivity());
        sdCache = SdCache_.getInstance_(getActivity());
        sdLogic = SdLogic_.getInstance_(getActivity());
        loginCache = LoginCache_.getInstance_(getActivity());
        versionUtils = AppVersionUtils_.getInstance_(getActivity());
        brightnessSettings = BrightnessSettings_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ comes first, so the parent's onCreate already sees the preferences and every bean.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the view exists, and so before onStart, which reads loginArea and the lists.
     * initListView is called last, once every view and bean is ready.
     */
    private void afterSetContentView_() {
        // A missing id leaves the field null; the listener blocks below check for null, but these
        // field assignments do not.
        loginArea = ((LinearLayout) findViewById(R.id.login_area));
        btnLogin = ((Button) findViewById(R.id.btnLogin));
        btnRegister = ((Button) findViewById(R.id.btnRegister));
        personalInfoListView = ((ListView) findViewById(R.id.list_personal_info));
        versionListView = ((ListView) findViewById(R.id.list_version_info));
        clearListView = ((ListView) findViewById(R.id.list_clear));
        aboutListView = ((ListView) findViewById(R.id.list_about));
        exitListView = ((ListView) findViewById(R.id.list_exit));
        {
            // The id is looked up again rather than reusing btnLogin; a layout without it simply
            // gets no listener.
            View view = findViewById(R.id.btnLogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The clicked view is not passed on; btnLoginClick takes no argument.
                        btnLoginClick();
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
                        btnRegisterClick();
                    }

                }
                );
            }
        }
        {
            // Only the row position reaches the handler, which has to map it to an entry in that
            // list's adapter.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_personal_info));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        personalInfoItmeClick(position);
                    }

                }
                );
            }
        }
        {
            // The handler names keep the parent's spelling, such as versionListItmeClick; renaming
            // one in the parent breaks this call at compile time.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_version_info));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        versionListItmeClick(position);
                    }

                }
                );
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_clear));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clearListItmeClick(position);
                    }

                }
                );
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_about));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        aboutListItmeClick(position);
                    }

                }
                );
            }
        }
        {
            // Clicks on list_exit pass the row position unchanged to exitListItmeClick.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list_exit));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        exitListItmeClick(position);
                    }

                }
                );
            }
        }
        ((SdCache_) sdCache).afterSetContentView_();
        ((SdLogic_) sdLogic).afterSetContentView_();
        ((LoginCache_) loginCache).afterSetContentView_();
        ((AppVersionUtils_) versionUtils).afterSetContentView_();
        ((BrightnessSettings_) brightnessSettings).afterSetContentView_();
        initListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Otherwise sys_info is inflated unattached, because
        // the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.sys_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated runs before any binding, so code there still sees every view
        // field and listener unset.
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Looks only inside contentView_, and returns null before onCreateView.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

}
