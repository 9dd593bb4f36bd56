/*
 * Lets a user sign for court writs by entering an ID number and an e-signature code, and lists up
 * to three cached service records below the form. A sign click resets the result fields, shows a
 * progress dialog and runs signWrit off the UI thread. signWrit validates the input, downloads and
 * saves the writ zip through SdLogic, notifies the server and stores the case fields.
 * handleSignResult then maps the returned code to a toast or to opening WritListAct_. The list is
 * rebuilt from SdCache when the views are first set up and on each resume, and its rows open
 * either the confirmation screen or the writ list.
 */
package com.zennotec.susong51.mobile.activity.dzsd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.activity.SmsListAct_;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.cache.SdCache;
import com.zennotec.susong51.mobile.cache.SdCourtCache;
import com.zennotec.susong51.mobile.logic.SdLogic;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.ConfigUtils;
import com.zennotec.susong51.mobile.utils.FileUtils;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.utils.WritIconUtils;
import com.zennotec.susong51.mobile.xml.entity.SdSuccessResponse;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文书签收
 * 
 */
@EActivity(R.layout.dzsd_activity_sign_writs)
public class SignNewWritAct extends BaseActivity {
  // 部分公共常量
  private static final String TAG = SignNewWritAct.class.getSimpleName();
  /**
   * Result codes returned by signWrit and switched on in handleSignResult. The values are all
   * distinct, so each one selects exactly one branch there.
   */
  public static final int NO_SDCARD_ERROR = 0;// 无存储卡
  public static final int NO_ZJHM_ERROR = 1;// 无证件号码
  public static final int NO_DZQMM_ERROR = 2;// 无电子签名码
  public static final int DZQMM_FORMAT_ERROR = 3;// 电子签名码格式错误
  public static final int SERVER_NETWORK_ERROR = 4;// 服务器网络错误
  public static final int SERVER_PROMPT_ERROR = 5;// 服务器提示错误
  public static final int DOWNLOAD_SUCCESS = 6;// 下载成功
  public static final int DOWNLOAD_FAIL = 7;// 下载失败
  public static final int LOCAL_NETWORK_ERROR = -1;// 本地无网络
  public static final int COURT_NOT_EXIST = 10;// 法院代码不存在
  /**
   * signWrit first trims the ends, lowercases the code and removes hyphens, then the whole code
   * must match one of two forms: six letters or digits, or a 2 followed by fifteen digits. For
   * example, "2012-3456-7890-1234" becomes "2012345678901234" and passes through the second
   * branch.
   */
  static Pattern pat = Pattern.compile("([A-Za-z0-9]{6})"
      + "|([2]\\d{3}(-?\\d{4}){3})"); // 正则
  /**
   * Request code for the SMS picker; the subclass routes results with this code to onResult.
   */
  private static final int REQUEST_CODE = 1;

  /**
   * 用户信息及首选项prefs
   */
  @Pref
  ConfigPrefs_ configPrefs;

  /* other beans start */
  @Bean
  NetworkStateUtils networkStateUtils;
  @Bean
  LoginCache loginCache;
  @Bean
  SdLogic sdLogic;
  @Bean
  FileUtils fileUtils;
  @Bean
  WritIconUtils writIconUtils;
  @Bean
  SdCourtCache courtCache;
  @Bean
  ConfigUtils configUtils;
  @Bean
  SdCache sdCache;
  /* other beans end */

  /* ui widgets start */
  @ViewById(R.id.lv_signed)
  ListView signedWritList;
  /**
   * Replaced each time initLvWritList runs. notifyDataSetChanged dereferences it, so it must be
   * set before any refresh.
   */
  private SimpleAdapter listAdapter = null;
  /**
   * Backing list handed to every adapter. It is cleared and refilled in place rather than
   * reassigned, so the adapter keeps seeing the current rows.
   */
  private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
  @ViewById(R.id.et_e_signature_code)
  EditText etDzqmm;
  @ViewById(R.id.et_card_number)
  EditText etZjhm;
  @ViewById(R.id.btn_showall)
  View btnShowAll;

  @ViewById(R.id.btn_sign)
  View btnSign;
  @ViewById(R.id.no_wenshu_tip)
  TextView no_wenshu_tip;

  @ViewById(R.id.texttip)
  TextView texttip;

  /* ui widgets end */

  /**
   * server error msg
   */
  private String serverErrMsg = null;
  /**
   * 签收提示框
   */
  private ProgressDialog signDialog = null;
  /**
   * 送达名称
   */
  private String sdName = null;
  /**
   * 案号
   */
  private String ah = null;

  /**
   * 收件人名称
   */
  private String sdr = null;

  /**
   * 对应收件人报告单号
   */
  private String bgdh = null;

  /**
   * 对应收件人特征
   */
  private String ts = null;

  /**
   * 对应收件人法院代码
   */
  private String fy = null;

  /**
   * Opens the writ search screen with a left slide. It takes a View, the shape of a view click
   * handler.
   */
  public void btnSearchClick(View v) {
    Intent intent = new Intent(this, SearchWritAct_.class);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
  }

  /**
   * showSignDialog is queued onto the UI thread while doSignTask runs in the background, so the
   * dialog and the request proceed independently. Every outcome that reaches handleMessage
   * dismisses the dialog.
   */
  @Click(R.id.btn_sign)
  public void btnSignClick() {
    // 初始化签收数据
    serverErrMsg = null;
    // Cleared so that values from an earlier attempt do not linger while a new attempt runs.
    sdName = null;
    ah = null;
    sdr = null;
    bgdh = null;
    ts = null;
    fy = null;
    // 签收
    this.showSignDialog();
    this.doSignTask();
  }

  @Click(R.id.btn_showall)
  public void btnShowAllClick() {
    startActivity(new Intent(this, DocSignAct_.class));
  }

  /**
   * Opens the SMS list for a result; the chosen code comes back through onResult.
   */
  public void btnSmsClick(View v) {
    startActivityForResult(new Intent(this, SmsListAct_.class), REQUEST_CODE);
  }

  @OnActivityResult(REQUEST_CODE)
  void onResult(int resultcode, Intent data) {
    // Only RESULT_OK with a non-blank "code" extra overwrites the signature code field; a
    // cancelled pick leaves the field unchanged.
    if (Activity.RESULT_OK == resultcode) {
      String code = data.getStringExtra("code");
      if (StringUtils.isNotBlank(code)) {
        etDzqmm.setText(code);
      }
    }
  }

  /**
   * 显示签收进度条
   */
  @UiThread
  public void showSignDialog() {
    // One dialog is reused across attempts: the first call creates and shows it, and later calls
    // reshow the dismissed instance.
    if (signDialog == null) {
      signDialog = ProgressDialog.show(this, null, this.getText(R.string.signing_writs));
    } else {
      signDialog.show();
    }
  }

  @ItemClick(R.id.lv_signed)
  public void lvItemClick(Map map) {
    Intent intent = null;
    int status = map.get("status") == null ? 0 : Integer.parseInt(map.get("status").toString());
    if (status == 3) {// 未确认
      intent = new Intent(this, SignWritAct_.class);
      intent.putExtra("sdId", map.get("id").toString());
    } else {// 已经确认
      intent = new Intent(this, WritListAct_.class);
      intent.putExtra("name", map.get("name").toString());
      intent.putExtra("ah", map.get("ah").toString());
      intent.putExtra("sdr", map.get("sdr").toString());
      intent.putExtra("bgdh", map.get("bgdh") == null ? null : map.get("bgdh").toString());
      intent.putExtra("ts", map.get("ts") == null ? null : map.get("ts").toString());
      intent.putExtra("fy", map.get("fy") == null ? null : map.get("fy").toString());
    }
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
  }

  /**
   * Runs on the UI thread via refreshSdData or reloadDataBackground, as it refills the adapter's
   * list and sets the views. It rebuilds rows from a fresh cache reload and shows at most three of
   * them.
   */
  private void reloadDataList() {
    List<Map<String, Object>> newDataList = new ArrayList<Map<String, Object>>();
    // The cache is reloaded before its list is read, on every refresh.
    sdCache.reload(null);
    List<Sd> sdList = sdCache.getSdList();
    // Dates are reduced to yyyy-MM-dd. If the date is missing or parsing fails, the row's "sdsj"
    // stays null and the cell shows nothing.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    int i = 0;
    for (Sd sd : sdList) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("id", sd.getId());
      map.put("name", sd.getName());
      map.put("icon", writIconUtils.getSdIconResId(sd.getIcon()));
      map.put("ah", sd.getAh());
      map.put("writs", sd.getWrits());
      String sdsj = sd.getSdsj();
      String fsdsj = null;
      try {
        // parse reads only the leading yyyy-MM-dd part and format writes it back, so any trailing
        // time text in sdsj is dropped.
        fsdsj = sdsj == null ? null : sdf.format(sdf.parse(sdsj));
      } catch (ParseException e) {
        e.printStackTrace();
      }
      map.put("sdsj", fsdsj);
      map.put("sdr", sd.getSdrmc());
      map.put("bgdh", sd.getSdrbgdh());
      map.put("ts", sd.getSdrts());
      map.put("fy", sd.getSdrfy());
      map.put("status", sd.getStatus());
      map.put("statusText", sd.getStatusText());
      newDataList.add(map);
      i++;
      // i reaches 3 after the third row is added, and 3 > 2 ends the loop.
      if (i > 2) {
        break;
      }
    }
    // Clear then addAll on the shared list keeps the adapter's reference valid.
    dataList.clear();
    dataList.addAll(newDataList);

    // With rows, the list and the show-all button appear and the empty tip hides; with no rows,
    // the reverse.
    if (dataList.size() != 0) {
      no_wenshu_tip.setVisibility(View.GONE);
      signedWritList.setVisibility(View.VISIBLE);
      btnShowAll.setVisibility(View.VISIBLE);

    } else {

      no_wenshu_tip.setVisibility(View.VISIBLE);
      signedWritList.setVisibility(View.GONE);
      btnShowAll.setVisibility(View.GONE);
    }

    notifyDataSetChanged();
  }

  @UiThread
  public void notifyDataSetChanged() {

    // Notifies the adapter, then resizes the ListView to fit its rows; the subclass runs this on
    // the UI thread.
    listAdapter.notifyDataSetChanged();
    setListViewHeightBasedOnChildren(signedWritList);

  }

  @UiThread
  void refreshSdData() {
    try {
      reloadDataList();
      notifyDataSetChanged();
    } catch (Exception e) {
      // Any failure while loading ends here as a toast.
      this.showMsg(getString(R.string.load_sd_list_error));
    }
  }

  @UiThread
  public void reloadDataBackground() {
    // Same reload as refreshSdData but without its toast on failure.
    reloadDataList();
  }

  /**
   * Creates a new adapter each call (from initViews and onResume) and then posts a reload.
   */
  public void initLvWritList() {
    // The new adapter shares dataList and maps each row's ah, writs and sdsj values into the three
    // TextViews of the item layout.
    listAdapter = new SimpleAdapter(this, dataList, R.layout.dzsd_writs_list_item_simple, from, to);
    signedWritList.setAdapter(listAdapter);
    refreshSdData();
  }

  /**
   * from[i] is shown in to[i]; the two arrays must keep the same length and order.
   */
  private static final String[] from = { "ah", "writs", "sdsj" };
  private static final int[] to = { R.id.tv_sd_ah, R.id.tv_sd_writ, R.id.tv_sd_sdsj };

  @AfterViews
  public void initViews() {
    // 改变tip消息中的字的颜色
    int pos[] = new int[] { 0, 1, 2 };
    // Colors the first three characters of the tip. Each position must lie within the text, or
    // setSpan throws.
    changeTextColor(texttip, pos, Color.parseColor("#ff6500"));
    initLvWritList();
  }

  /**
   * @title: changeTextColor
   * @category 改变 TextView 中的字的颜色
   * @param view
   * @param pos
   * @param color void
   */
  private void changeTextColor(TextView view, int[] pos, int color) {
    SpannableStringBuilder style = new SpannableStringBuilder(view.getText());
    for (int p : pos) {
      // Each span covers [p, p+1), that is, one character.
      style.setSpan(new ForegroundColorSpan(color), p, p + 1,
          Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
    view.setText(style);
  }

  @Background
  public void doSignTask() {
    // Runs on a background thread; the subclass posts handleSignResult back to the UI thread.
    int result = signWrit();
    handleSignResult(result);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The action bar is set up after super.onCreate; in the subclass the beans are already
    // assigned by then.
    this.initActionBar();
  }

  void initActionBar() {
    ActionBar actionBar = getCustomActionBar();
    setTitle(actionBar, R.string.sign_new_writs);
    this.showButtonBack(actionBar);
    this.showButtonSetting(actionBar);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
    case android.R.id.home:
      // The action bar home button behaves like the back key.
      btnBackClick();
      result = true;
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  // 返回按钮事件
  @Override
  public void onBackPressed() {
    // System back goes through btnBackClick, the same path as the home button.
    btnBackClick();
  }

  /**
   * @title: signWrit
   * @category 签收文书
   * @return 签收结果
   */
  private int signWrit() {
    // Checks run in a fixed order and return the first failure. For example, being offline with
    // empty fields yields LOCAL_NETWORK_ERROR, not NO_ZJHM_ERROR.
    int result = DOWNLOAD_SUCCESS;
    // 判断网络
    if (!networkStateUtils.isOnline()) {
      return LOCAL_NETWORK_ERROR;
    }
    // 判断SD存储卡
    if (!fileUtils.hasSdcard()) {
      return NO_SDCARD_ERROR;
    }
    // 判断证件号码
    String zjhm = etZjhm.getText().toString();
    // The ID number is sent as entered; only an empty field is rejected.
    if (zjhm == null || zjhm.length() == 0) {
      return NO_ZJHM_ERROR;
    }
    // 判断电子签名
    String dzqmm = etDzqmm.getText().toString();
    if (dzqmm == null || dzqmm.length() == 0) {
      return NO_DZQMM_ERROR;
    }
    // 判断电子签名码格式，去除空格，转换成小写，去除“-”
    dzqmm = dzqmm.trim().toLowerCase().replaceAll("-", "");
    Matcher match = pat.matcher(dzqmm);
    if (!match.matches()) {
      return DZQMM_FORMAT_ERROR;
    }
    // 到服务器下载文书
    WritZipResponse wzr = sdLogic.downloadWritZip(zjhm, dzqmm);
    // A null response means the request failed, while an "error" result keeps the server's message
    // for the toast shown in handleSignResult.
    if (wzr == null) {
      return SERVER_NETWORK_ERROR;
    }
    if ("error".equals(wzr.getResult())) {
      serverErrMsg = wzr.getMessage();
      return SERVER_PROMPT_ERROR;
    }
    // 保存到本地
    boolean saveResult = sdLogic.saveWritZip(wzr);
    // A failed save returns before the server is notified.
    if (!saveResult) {
      return DOWNLOAD_FAIL;
    }
    // 通知服务器签收成功
    SdSuccessResponse ssr = sdLogic.notifyServerSuccess(zjhm, dzqmm, wzr.getTimestamp());
    // The notify outcome is only logged; result stays DOWNLOAD_SUCCESS whatever it returns.
    if (ssr == null) {
      Log.e(TAG, "DZSD server error...");
    } else if ("error".equals(ssr.getResult())) {
      Log.e(TAG, "notify server success but receive server error msg:" + ssr.getMessage());
    } else {
      Log.e(TAG, "notify server success and receive server result:" + ssr.getResult());
    }
    // 获取案件名称
    Sd sd = wzr.getSd();
    // Set only on the success path; handleMessage case 3 reads these fields for the WritListAct_
    // extras.
    this.sdName = sd.getName();
    this.ah = sd.getAh();
    this.sdr = sd.getSdrmc();
    this.bgdh = sd.getSdrbgdh();
    this.ts = sd.getSdrts();
    this.fy = sd.getSdrfy();

    return result;
  }

  /**
   * @title: handleSignResult
   * @category 处理签收结果
   * @param result void
   */
  @UiThread
  public void handleSignResult(Integer result) {
    if (result == null) {
      // the task was cancelled or an exception occured
      Log.e(TAG, " the task was cancelled or an exception occured");
      return;
    }
    // Each error code shows one toast, and DOWNLOAD_SUCCESS opens the writ list through
    // handleMessage case 3. Codes not listed fall to default and show nothing.
    switch (result) {
    case NO_SDCARD_ERROR:
      // 无存储卡，请打开或者重新加载存储卡
      showMsg(R.string.no_sdcard_error);
      break;
    case NO_ZJHM_ERROR:
      // 请输入您的证件号码
      showMsg(R.string.no_zjhm_error);
      break;
    case NO_DZQMM_ERROR:
      // 请输入您的电子签名码
      showMsg(R.string.no_dzqmm_error);
      break;
    case DZQMM_FORMAT_ERROR:
      // 电子签名码格式错误
      showMsg(R.string.dzqmm_format_error);
      break;
    case SERVER_NETWORK_ERROR:
      // 网络异常，请检查网络
      showMsg(R.string.error_msg_server_network);
      break;
    case SERVER_PROMPT_ERROR:
      // 服务器提示错误
      showMsg(serverErrMsg);
      break;
    case DOWNLOAD_SUCCESS:
      // 下载成功
      handleMessage(3, "");
      break;
    case DOWNLOAD_FAIL:
      // 下载失败,请确保您的手机SD卡可用并重试
      showMsg(R.string.download_fail);
      break;
    case LOCAL_NETWORK_ERROR:
      // 本地网络异常，请检查本地网络
      showMsg(R.string.error_msg_local_network);
      break;
    case COURT_NOT_EXIST:
      // 法院代码不存在，请联系法院登记此信息
      showMsg(R.string.court_not_exist);
      break;
    default:

      break;
    }
  }

  /**
   * @title: showMsg
   * @category 显示提示信息
   * @param resid void
   */
  private void showMsg(int resid) {
    // The resource id travels as its decimal string and is parsed back in handleMessage case 1.
    handleMessage(1, String.valueOf(resid));
  }

  /**
   * @title: showMsg
   * @category 显示提示信息
   * @param msg void
   */
  private void showMsg(String msg) {
    handleMessage(2, msg);
  }

  /**
   * Every call dismisses the sign dialog first. what 1 carries a string resource id, 2 carries
   * literal text and 3 means success; any other value only dismisses the dialog.
   */
  public void handleMessage(int what, String msg) {
    if (signDialog != null) {
      signDialog.dismiss();
    }
    switch (what) {
    case 1:
      // msg为Int类型
      int stringId = Integer.parseInt(msg);
      Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
      break;
    case 2:
      // msg为String类型
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      break;
    case 3:
      // 签收成功，跳转
      Intent intent = new Intent(this, WritListAct_.class);
      intent.putExtra("name", sdName);
      intent.putExtra("ah", ah);
      intent.putExtra("sdr", sdr);
      intent.putExtra("bgdh", bgdh);
      intent.putExtra("ts", ts);
      intent.putExtra("fy", fy);
      // Result code 999 is set for the caller of this activity before the writ list opens.
      setResult(999);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
      break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the list reflects changes made in screens opened from here.
    initLvWritList();
    refreshSdData();
    // The analytics session call here is paired with the one in onPause.
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @UiThread
  public void setListViewHeightBasedOnChildren(ListView listView) {
    // 获取ListView对应的Adapter
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter != null) {
      int totalHeight = 0;
      for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

        // measure(0, 0) measures each newly inflated row with unspecified width and height.
        View listItem = listAdapter.getView(i, null, listView);

        // 测量子视图的宽高
        listItem.measure(0, 0);
        // 获取子视图的高
        totalHeight += listItem.getMeasuredHeight(); // 统计所有子视图的高度
      }

      ViewGroup.LayoutParams params = listView.getLayoutParams();

      // For example, three rows of 80 px with 2 px dividers give 240 + 2 × 2 = 244.
      params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
      // params.height最后得到整个ListView完整显示需要的高度
      ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
      mp.setMargins(10, 10, 10, 10);
      // 给当前的listview重新设置下高度
      listView.setLayoutParams(params);
    }

  }
}
