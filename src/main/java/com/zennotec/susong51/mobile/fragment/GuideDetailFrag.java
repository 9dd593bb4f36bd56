/*
 * Shows one item, picked by the newsId fragment argument, in one of two layouts chosen by the
 * item's type. Type 0 fills a native TextView from a background detail fetch and lists its
 * attachments: images appear as thumbnails that open a viewer, and other files appear as download
 * rows. Every other type loads the item's URL into a WebView. The stored font-size index (0 to 3)
 * drives both the native text size and a CSS asset injected into, or served to, the web page. The
 * options menu changes the font, changes brightness and shares a link, and onBack lets the WebView
 * consume back presses.
 */
package com.zennotec.susong51.mobile.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.actionbarsherlock.view.SubMenu;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.ImageViewerAct_;
import com.zennotec.susong51.mobile.cache.FyCache;
import com.zennotec.susong51.mobile.logic.NewsLogic;
import com.zennotec.susong51.mobile.pojo.FyInfo;
import com.zennotec.susong51.mobile.pojo.NewsDetail;
import com.zennotec.susong51.mobile.pojo.NewsInfo;
import com.zennotec.susong51.mobile.utils.BrightnessSettings;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.DateUtils;
import com.zennotec.susong51.mobile.utils.DownloadHelper;
import com.zennotec.susong51.mobile.utils.ImageUtils;
import com.zennotec.susong51.mobile.utils.NetUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.utils.WebUtils;
import com.zennotec.susong51.mobile.view.CustomWebChromeClient;
import com.zennotec.susong51.mobile.view.IBackable;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.frag_guide_detail)
public class GuideDetailFrag extends SherlockFragment implements IBackable {

	/**
	 * JavaScript URL template whose %s is filled by getCssPath; the script defines and calls a
	 * function that appends a stylesheet link, pointing at a content provider URI, to the page
	 * head. Each run appends another link and leaves earlier ones in place.
	 */
	private static final String CHANGE_FONT_SIZE = "javascript:"
            + "function tuscLoadCss() {"
            + "var fileref = document.createElement('link');"
            + "fileref.setAttribute('rel','stylesheet');"
            + "fileref.setAttribute('type','text/css');"
            + "fileref.setAttribute('href','content://com.zennotec.mobile.susong51.provider/%s');"
            + "document.getElementsByTagName('head')[0]."
            + "appendChild(fileref);}" + "tuscLoadCss();";

	/**
	 * Cached in onCreate and used for dialogs, layout inflation, asset access and starting
	 * activities.
	 */
	private Activity activity;
	/**
	 * Stays null for type 0 items; onDestroy and onBack check for null before using it.
	 */
	WebView wvContent = null;

	@FragmentArg
	long newsId;
	/**
	 * Root set by init for either layout; initFontSize looks up news_content inside it, so font
	 * changes depend on init having run.
	 */
	View contentView;

	@FragmentArg
	String title;
	
	/**
	 * Taken from the action bar's custom view in initActionBar and given its text in onResume.
	 */
	private TextView tvTitle;

	@ViewById
	ViewGroup container;

	@Bean
	NetUtils netUtils;

	@Bean
	FyCache fyCache;

	@Bean
	NewsLogic newsLogic;

	@Bean
	WebUtils webUtils;

	@Pref
	ConfigPrefs_ configPrefs;

	@Bean
	BrightnessSettings brightnessSettings;

	@Bean
	DownloadHelper downloadHelper;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
			RequestType.SOCIAL);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the font, brightness and share
		// items do not appear.
		setHasOptionsMenu(true);
		this.activity = getActivity();
	}
	
	@AfterViews
	void initActionBar(){
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// Requires the activity's action bar to have a custom view containing tvTitle; otherwise
		// this line throws a NullPointerException.
		tvTitle = (TextView)actionBar.getCustomView().findViewById(R.id.tvTitle);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.news_detail_menu, menu);
		MenuItem miMore = menu.findItem(R.id.miMore);
		SubMenu subMenu = miMore.getSubMenu();
		MenuItem fontItem = subMenu.findItem(R.id.miFont);
		fontItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The positions 0 to 3 in this list are the fontSize preference values that
				// changeFontSize and getCssPath map to sizes.
				String[] items = {"小","中", "大", "特大"};
				new AlertDialog.Builder(activity)
									.setTitle("选择字号")
									.setSingleChoiceItems(items, configPrefs.fontSize().get(), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int item) {
											// The preference is stored before initFontSize runs,
											// because initFontSize reads it back rather than
											// taking the clicked index.
											configPrefs.fontSize().put(item);
											initFontSize();
											dialog.cancel();
										}
									}).show();
				return true;
			}
		});
		
		MenuItem brightnessItem = subMenu.findItem(R.id.miBrightness);
		brightnessItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				brightnessSettings.showBrightnessSettingsDialog(activity);
				return true;
			}
		});
		
		MenuItem shareItem = subMenu.findItem(R.id.miShare);
		// Promotes sharing to the action bar itself even though it is defined inside the submenu.
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				NewsInfo newsInfo = newsLogic.getNewsInfo(newsId);
				String fyId = newsInfo.getCourt();
				if(StringUtils.isBlank(fyId)){
					// no court set: fall back to the first subscribed court, or "1"
					Collection<FyInfo> fyList = fyCache.getAllSubscribeFy();
					if(fyList.isEmpty()){
						fyId = "1";
					}
					else{
						fyId = fyList.iterator().next().getId();
					}
				}
				// Example: with court "1" and item id 42 the link is the server address followed
				// by fymh/1/newsDetail.htm?id=42.
				String url = netUtils.getServerAddress() 
				+ String.format("fymh/%s/newsDetail.htm?id=%d", fyId, newsInfo.getId());
				// 设置分享内容
				mController.setShareContent(getString(R.string.shared_msg) + newsInfo.getTitle() + " " + url + " ");
				mController.openShare(getActivity(), false);
				return true;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void init() {
		NewsInfo newsInfo = newsLogic.getNewsInfo(newsId);
		// Type 0 uses the native text layout; every other type goes to the WebView branch.
		if (newsInfo.getType() == 0) {
			// news info
			View newsView = activity.getLayoutInflater().inflate(
					R.layout.view_news_view, container);
			TextView txtTitle = (TextView) newsView
					.findViewById(R.id.news_title);
			txtTitle.setText(newsInfo.getTitle());
			String source = newsInfo.getSource();
			TextView txtSource = (TextView) newsView
					.findViewById(R.id.news_source);
			txtSource.setText(source);
			// 设置动态宽度
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Caps the source width at half the screen, so a 1080-pixel-wide screen gives 540
			// pixels.
			txtSource.setMaxWidth(metrics.widthPixels / 2);
			if (StringUtils.isEmpty(source)) {
				txtSource.setVisibility(View.GONE);
			} else {
				txtSource.setVisibility(View.VISIBLE);
			}
			TextView txtPublishTime = (TextView) newsView
					.findViewById(R.id.news_publish_time);
			txtPublishTime.setText(DateUtils.convertForDisplay(newsInfo
					.getPublishTime()));
			// Runs in the background; showNewsDetail later fills the text and attachments and
			// hides the progress bar.
			obtainNewsDetail(newsId, newsView);
			contentView = newsView;
		} else {
			View courtinfoView = activity.getLayoutInflater().inflate(
					R.layout.view_news_webview, container);
			wvContent = (WebView) courtinfoView
					.findViewById(R.id.news_content);
			wvContent.setBackgroundColor(Color.TRANSPARENT);
			WebSettings settings = wvContent.getSettings();
			// The page is served from cache when a copy exists; checkExpired can later switch to a
			// no-cache reload.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			// setDisplayZoomControls exists only from Honeycomb on; pinch zoom stays on while the
			// on-screen buttons are hidden.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				settings.setDisplayZoomControls(false);
			}
			wvContent.setDownloadListener(new GuidDownLoadListener());
			
			String url = newsInfo.getUrl();
			// Relative URLs are resolved per type. Types 1, 3 and 4 keep the leading slash and get
			// the attachment address prepended. Others drop it, so "/a/b.htm" becomes the server
			// address plus "a/b.htm".
			if (StringUtils.isNotBlank(url) && url.startsWith("/")) {
				if (newsInfo.getType() == 1
						|| newsInfo.getType() == 3
						|| newsInfo.getType() == 4) {
					url = netUtils.getAttachAddress() + url;
				} else {
					url = netUtils.getServerAddress() + url.substring(1);
				}
			}
			if (url == null) {
				url = "";
			} else {
				url = URLUtil.guessUrl(url);
			}
			// Runs off the UI thread while the cached load below proceeds; if the page has
			// expired, it replaces that load.
			checkExpired(url);
			wvContent.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// On any load error, the page is replaced with the bundled 404 asset.
					view.stopLoading();
					view.clearView();
					view.loadUrl("file:///android_asset/404.html");
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					if (url.endsWith("/local.css")) {

					}
				}

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public WebResourceResponse shouldInterceptRequest(
						WebView view, String url) {
					// Any request ending in /local.css is answered with the asset for the current
					// font preference. Returning null lets the WebView fetch normally, which also
					// happens after a missing asset has been reported.
					if (url.endsWith("/local.css")) {
						// 拦截CSS请求
						try {
							InputStream is = activity.getAssets().open(
									getCssPath(configPrefs.fontSize().get()));
							return new WebResourceResponse("text/css", "UTF-8",
									is);
						} catch (IOException e) {
							MobclickAgent.reportError(activity, "找不到本地化CSS文件: " + e.getMessage());
						}
					}
					return null;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// History is cleared at every page start, which limits what onBack can return
					// to.
					view.clearHistory();
					// Styling is injected at both start and finish of each page, and each
					// injection appends another stylesheet link.
					changeFontSize(configPrefs.fontSize().get(), view);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					changeFontSize(configPrefs.fontSize().get(), view);
				}
			});
			wvContent.setWebChromeClient(new CustomWebChromeClient());
			wvContent.loadUrl(url);
			TextView txtTitle = (TextView) courtinfoView
					.findViewById(R.id.news_title);
			txtTitle.setText(newsInfo.getTitle());
			txtTitle.setVisibility(View.GONE);
			contentView = courtinfoView;
		}
	}

	/**
	 * Re-applies the stored size after the preference changes. It dispatches on whatever sits
	 * under news_content: a TextView in the type 0 layout, a WebView otherwise.
	 */
	void initFontSize() {
		int fontSize = configPrefs.fontSize().get();
		View view = contentView.findViewById(R.id.news_content);
		if(view instanceof TextView){
			changeFontSize(fontSize, (TextView)view);
		}
		else if(view instanceof WebView){
			changeFontSize(fontSize, (WebView)view);
		}
	}

	/**
	 * Maps 0 to small, 2 to big and 3 to huge; 1 and any other value fall to the normal size.
	 */
	private void changeFontSize(int fontSize, TextView view) {
		float fFontSize;
		switch (fontSize) {
		case 0:
			// small
			fFontSize = getResources().getDimension(
					R.dimen.main_text_size_small);
			break;
		case 2:
			// big
			fFontSize = getResources()
					.getDimension(R.dimen.main_text_size_big);
			break;
		case 3:
			// huge
			fFontSize = getResources().getDimension(
					R.dimen.main_text_size_huge);
			break;
		default:
			// normal
			fFontSize = getResources().getDimension(
					R.dimen.main_text_size);
			break;
		}
		// getDimension already returns pixels, so the PX unit applies the value without scaling it
		// again.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
	}

	private void changeFontSize(int fontSize, WebView webview) {
		// Loading a javascript: URL runs the stylesheet script inside the current page without
		// navigating away.
		webview.loadUrl(String
				.format(CHANGE_FONT_SIZE, getCssPath(fontSize)));
	}

	/**
	 * Uses the same index mapping as the TextView sizes. The result is a path relative to assets,
	 * used both for interception and in the injected provider URI.
	 */
	private String getCssPath(int fontSize) {
		String cssPath;
		switch (fontSize) {
		case 0:
			cssPath = "css/small.mp3";
			break;
		case 2:
			cssPath = "css/big.mp3";
			break;
		case 3:
			cssPath = "css/huge.mp3";
			break;
		default:
			cssPath = "css/normal.mp3";
			break;
		}
		return cssPath;
	}
	
	@Background
	void checkExpired(String url) {
		// webUtils decides whether the page has expired; if so, the page is fetched again with the
		// cache bypassed.
		if (webUtils.checkExpired(url)) {
			reloadUrl(url);
		}
	}
	
	@UiThread
	void reloadUrl(String url){
		// The no-cache mode stays set for every later load in this WebView.
		wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvContent.stopLoading();
		wvContent.clearView();
		wvContent.loadUrl(url);
	}

	@Background
	void obtainNewsDetail(long id, View view) {
		// The fetch runs off the UI thread, and the result is handed to showNewsDetail on the UI
		// thread.
		NewsDetail newsDetail = newsLogic.getNewsDetail(id);
		showNewsDetail(newsDetail, view);
	}

	@UiThread
	void showNewsDetail(NewsDetail newsDetail, View view) {
		TextView tvNewsCont = (TextView) view
				.findViewById(R.id.news_content);
		changeFontSize(configPrefs.fontSize().get(), tvNewsCont);
		tvNewsCont.setText(newsDetail.getContent());
		LinearLayout imageArea = (LinearLayout) view
				.findViewById(R.id.news_image_area);
		List<String> attachList = newsDetail.getAttachList();
		// With a null or empty attachment list, the whole attachment area is hidden.
		if (attachList != null && !attachList.isEmpty()) {
			for (String attachId : attachList) {
				Map<String, String> attachInfo = newsLogic
						.getAttachInfo(attachId);
				// Each attachment map provides the original path and name, a thumbnail path and a
				// compressed-image path, each relative to the attachment address.
				final String originPath = attachInfo.get("c_origin");
				final String originName = attachInfo
						.get("c_origin_name");
				// The original file name decides whether the attachment is shown as an image or as
				// a download row.
				if (ImageUtils.isImage(originName)) {
					ImageView imageView = (ImageView) activity
							.getLayoutInflater().inflate(
									R.layout.view_detail_image, null);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.setMargins(0, 5, 0, 5);
					p.gravity = Gravity.CENTER_HORIZONTAL;
					imageArea.addView(imageView, p);
					// Only the thumbnail is loaded here; the compressed and original images are
					// passed to the viewer when the thumbnail is tapped.
					imageLoader.displayImage(
							netUtils.getAttachAddress()
									+ attachInfo.get("c_img_thumb"),
							imageView);
					final String imgPath = attachInfo
							.get("c_img_compress");
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									ImageViewerAct_.class);
							intent.putExtra("imgUrl",
									netUtils.getAttachAddress() + imgPath);
							intent.putExtra("imgOriginUrl",
									netUtils.getAttachAddress() + originPath);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					});
				} else {
					// Shows the extension first, so "report.pdf" becomes "(pdf)report". Because
					// index must be above 0, names without a dot or starting with one are shown
					// unchanged.
					String fileName = originName;
					int index = originName.lastIndexOf(".");
					if (index > 0) {
						fileName = originName.substring(0, index);
						fileName = "("
								+ originName.substring(index + 1)
								+ ")" + fileName;
					}
					ViewGroup vgAttach = (ViewGroup) activity
							.getLayoutInflater().inflate(
									R.layout.view_detail_file, null);
					TextView txtAttach = (TextView) vgAttach
							.findViewById(R.id.txtAttach);
					txtAttach.setText(fileName);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.setMargins(10, 5, 10, 5);
					p.gravity = Gravity.CENTER_HORIZONTAL;
					imageArea.addView(vgAttach, p);
					// Downloads go into a folder made of the detail id and the attachment id, for
					// example 42/7.
					final String folderName = String.valueOf(newsDetail.getId())
							+ File.separator + attachId;
					vgAttach.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							downloadHelper
									.download(netUtils.getAttachAddress()
											+ originPath, folderName,
											originName);
						}
					});
				}
			}
		} else {
			imageArea.setVisibility(View.GONE);
		}
		ProgressBar pbLoading = (ProgressBar) view
				.findViewById(R.id.pb_loading);
		// The spinner is hidden and the text revealed only after the content and attachments are
		// in place.
		pbLoading.setVisibility(View.GONE);
		tvNewsCont.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title from the fragment argument is applied each time the fragment resumes.
		tvTitle.setText(title);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the web layout creates a WebView, so the type 0 layout has nothing to release.
		if(wvContent != null){
			wvContent.stopLoading();
			wvContent.clearView();
			wvContent.destroy();
		}
	}

	/**
	 * Downloads started in the page are handed to an ACTION_VIEW intent for another app to open.
	 * If no app can handle the URI, startActivity throws ActivityNotFoundException.
	 */
	private class GuidDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public boolean onBack() {
		boolean isBack = false;
		if(wvContent != null && wvContent.canGoBack()){
			isBack = true;
			wvContent.goBack();
		}
		return isBack;
	}
}
