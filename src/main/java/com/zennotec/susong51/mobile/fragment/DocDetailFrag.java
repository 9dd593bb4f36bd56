/*
 * Shows one document page in a WebView, with the page address, the action bar title and the
 * document title supplied as fragment arguments. After the views are bound, init normalises the
 * address, starts loading it with the cache preferred, and at the same time asks webUtils on a
 * background thread whether the page has expired; if it has, reloadUrl runs on the UI thread and
 * loads the page again with the cache bypassed. The options menu offers a brightness dialog and a
 * share action built from docTitle and the normalised url. onBack lets the host step back through
 * the WebView's history before leaving the screen.
 */
package com.zennotec.susong51.mobile.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.utils.BrightnessSettings;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.WebUtils;
import com.zennotec.susong51.mobile.view.CustomWebChromeClient;
import com.zennotec.susong51.mobile.view.IBackable;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

@EFragment(R.layout.frag_doc_detail)
public class DocDetailFrag extends SherlockFragment implements IBackable {
    /**
     * Bound once the layout is inflated; onDestroy and onBack check it for null in case the views
     * were never bound.
     */
    @ViewById
    WebView wvContent;

    /**
     * Page address from the fragment arguments; init replaces it with the normalised form, so the
     * share text carries that form too.
     */
    @FragmentArg
    String url;

    @FragmentArg
    String title;

    @FragmentArg
    String docTitle;

    /**
     * This view sits in the activity's action bar custom view, not in this fragment's layout;
     * initActionBar finds it and onResume writes to it.
     */
    private TextView tvTitle;

    @Bean
    WebUtils webUtils;

    @Bean
    BrightnessSettings brightnessSettings;

    @Bean
    NetUtils netUtils;

    /**
     * Created together with the fragment; the share menu item sets its content just before opening
     * the share panel.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    /**
     * Kept from onCreate so the brightness listener can hand an activity to the dialog.
     */
    private Activity activity;

    public DocDetailFrag() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        activity = getActivity();
    }

    @AfterViews
    void initActionBar() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // The action bar must already carry a custom view with a tvTitle child; otherwise this
        // lookup fails before onResume can set the title.
        tvTitle = (TextView) actionBar.getCustomView().findViewById(
                R.id.tvTitle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.news_detail_menu, menu);

        MenuItem miMore = menu.findItem(R.id.miMore);
        SubMenu subMenu = miMore.getSubMenu();

        // 不显示字体设置(排版)
        subMenu.removeItem(R.id.miFont);

        // 设置亮度
        MenuItem miBrightness = subMenu.findItem(R.id.miBrightness);
        miBrightness
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Uses the activity captured in onCreate.
                        brightnessSettings.showBrightnessSettingsDialog(activity);
                        return true;
                    }
                });

        // 分享
        MenuItem miShare = subMenu.findItem(R.id.miShare);
        miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The text is the shared_msg string, then docTitle, a space, the url and a
                // trailing space; url is the value already normalised in init.
                mController.setShareContent(getString(R.string.shared_msg)
                        + docTitle + " " + url + " ");
                mController.openShare(getActivity(), false);
                return true;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void init() {
        // A transparent colour lets the layout background show through.
        wvContent.setBackgroundColor(Color.TRANSPARENT); // 背景颜色
        WebSettings settings = wvContent.getSettings();
        // The first load prefers the cache; reloadUrl switches to LOAD_NO_CACHE only when the
        // background check reports the page as expired.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // The loaded pages may need scripts, which is why the lint warning is suppressed on this
        // method.
        settings.setJavaScriptEnabled(true);

        // A null address becomes an empty string, so checkExpired and loadUrl never receive null;
        // any other value goes through guessUrl, which fills in a missing scheme.
        if (url == null) {
            url = "";
        } else {
            url = URLUtil.guessUrl(url);
        }

        // This call returns at once because the check runs in the background, so the cached load
        // below starts first; reloadUrl later stops that load if the page has expired.
        checkExpired(url);

        // 加载出错时显示404页面
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On any load error the failing page is stopped and cleared, and the bundled 404
                // page is shown in its place.
                view.stopLoading();// 停止加载当前页面
                view.clearView();// 清空页面
                view.loadUrl("file:///android_asset/404.html");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // History is cleared at the start of every page, which limits what canGoBack in
                // onBack can still find.
                view.clearHistory();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        wvContent.setWebChromeClient(new CustomWebChromeClient());
        // 加载网页
        wvContent.loadUrl(url);
    }

    @Background
    void checkExpired(String url) {
        // The check itself runs off the UI thread; reloadUrl is posted back to the UI thread
        // because it touches the WebView.
        if (webUtils.checkExpired(url)) {
            reloadUrl(url);
        }
    }

    @UiThread
    void reloadUrl(String url) {
        // The cache mode stays LOAD_NO_CACHE for any later loads in this WebView.
        wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvContent.stopLoading();// 停止加载当前页面
        wvContent.clearView();// 清空页面
        wvContent.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title view belongs to the activity's action bar, so it is set again on every resume
        // rather than only once.
        tvTitle.setText(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops loading and releases the WebView only if the views were bound.
        if (wvContent != null) {
            wvContent.stopLoading();
            wvContent.clearView();
            wvContent.destroy();
        }
    }

    @Override
    public boolean onBack() {
        // Returns true only when the WebView went back a page, so the caller knows the key was
        // used; false leaves back handling to the host.
        boolean isBacked = false;

        if (wvContent != null && wvContent.canGoBack()) {
            wvContent.goBack();
            isBacked = true;
        }

        return isBacked;
    }
}
