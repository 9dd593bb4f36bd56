/*
 * Edits an existing message, then saves it with one of two status codes, deletes it, or abandons
 * the edit; each path that succeeds returns to the message list. The message key comes from the
 * launching intent in onCreate. loadData fetches the record off the UI thread, and setDAta fills
 * the four fields on it. The buttons go through a confirmation dialog to saveLy or deleteLy, which
 * call LxfgLogic in the background and show its message in a toast. The id field is shared by the
 * load, save and delete calls.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.logic.LxfgLogic;
import com.zennotec.susong51.mobile.pojo.LxfgVO;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.zennotec.susong51.mobile.xml.entity.SimpleResponse;

@EActivity(R.layout.lxfg_activity_xjly)
public class LxfgBjlyAct extends BaseActivity {

	@ViewById(R.id.lybt)
	EditText lybttv;
	@ViewById(R.id.ah)
	TextView ahtv;
	@ViewById(R.id.btn_qx)
	Button btn_qx;
	@ViewById(R.id.btn_zc)
	Button btn_zc;
	@ViewById(R.id.btn_tj)
	Button btn_tj;
	@ViewById(R.id.lynr)
	EditText lynrtv;
	@ViewById(R.id.cbfg)
	TextView cbfgtv;
	@Bean
	LxfgLogic lxfgLogic;
	/**
	 * Key of the message being edited, read from the "CBh" intent extra; the same key is passed to
	 * the detail, edit and delete requests.
	 */
	private String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.name_lxfg_bjly);
		showButtonBack(actionBar);
		showButtonDel(actionBar);
		// getExtras() returns null when the intent carries no extras, so the caller must supply a
		// bundle holding "CBh" or this line throws.
		id = getIntent().getExtras().getString("CBh");
	}

	@AfterViews
	void initViews() {
		loadData();
	}

	@Background
	public void loadData() {
		LxfgVO vo = lxfgLogic.getLxfgDetail(id);
		setDAta(vo);
	}

	@UiThread
	public void setDAta(LxfgVO vo) {
		ahtv.setText(vo.getCAjAh());
		cbfgtv.setText(vo.getCCbfg());
		lybttv.setText(vo.getCTitle());
		lynrtv.setText(vo.getCContent());
	}

	/**
	 * status is passed unchanged to doEditLxfg. The checks run in order and stop at the first
	 * failure, which shows a toast and sends no request.
	 */
	@Background
	public void saveLy(String status, boolean showDhf) {
		if (StringUtils.isBlank(lybttv.getText().toString())) {
			showToast("留言标题不能为空!");
		} else if (lybttv.getText().toString().length() > 50) {
			showToast("留言标题请控制在50字以内");
		} else if (StringUtils.isBlank(lynrtv.getText().toString())) {
			showToast("留言内容不能为空!");
		} else if (lynrtv.getText().toString().length() > 1000) {
			showToast("留言内容请控制在1000字以内");
		} else {
			SimpleResponse response = lxfgLogic.doEditLxfg(id, lybttv.getText().toString(),
					lynrtv.getText().toString(), status);
			showToast(response.getMessage());
			// Only a successful response leaves the screen; on failure the toast shows the
			// returned message and the user stays to keep editing.
			if (response.isSuccess()) {
				goToList(showDhf);
			}
		}
	}

	public void goToList(boolean showDhf) {
		Intent intent = new Intent(this, LxfgListAct_.class);
		// With CLEAR_TOP, a list activity already in the task is brought forward and the screens
		// above it, this one included, are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra is added only when showDhf is true; every caller in this class passes true.
		if (showDhf) {
			intent.putExtra("showDhf", true);
		}
		startActivity(intent);
	}

	@Click(R.id.btn_zc)
	public void btnZcClick() {
		// The draft button passes "1" and the submit button passes "3"; only submit asks for
		// confirmation first.
		saveLy("1", true);
	}

	@Click(R.id.btn_tj)
	public void btnTjClick() {
		showDialog("提交后无法修改和删除，确认提交？", new DialogAction() {
			@Override
			public void doAction() {
				saveLy("3", true);
			}
		});
	}

	/**
	 * Reached from the action bar delete button enabled in initActionBar.
	 */
	@Override
	public void btnDelClick() {
		showDialog("您确定要删除该留言？", new DialogAction() {
			@Override
			public void doAction() {
				deleteLy();
			}
		});
	}

	@Background
	public void deleteLy() {
		SimpleResponse response = lxfgLogic.deleteLxfg(id);
		showToast(response.getMessage());
		if (response.isSuccess()) {
			goToList(true);
		}
	}

	@Click(R.id.btn_qx)
	public void btnQxClick() {
		showDialog("您确定要放弃修改留言？", new DialogAction() {
			@Override
			public void doAction() {
				goToList(true);
			}
		});
	}

	@UiThread
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	@UiThread
	public void showSignDialog(String text) {
		// ProgressDialog.show already displays the dialog; the reference is kept in the inherited
		// signDialog field.
		signDialog = ProgressDialog.show(this, null, text);
		signDialog.show();
	}

	/**
	 * 提交、删除留言、放弃修改的确认对话框
	 * 
	 * @param message
	 *            文本信息
	 */
	@UiThread
	public void showDialog(String message, final DialogAction action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The action runs before the dialog is dismissed; saveLy and deleteLy only queue
				// background work, so the dismissal does not wait for the request.
				action.doAction();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	/**
	 * Callback run by the confirm button of showDialog.
	 */
	interface DialogAction{
		void doAction();
	}
}
