/*
 * Shows a read-only view of one message: its case, the message itself and each reply, each as a
 * separately inflated table block appended to a parent container. The key comes from the "CBh"
 * extra. loadData fetches the record off the UI thread, and setDAta builds the blocks on it in a
 * fixed order: case, message, then replies. addRow fills one label/value row, styles it by its
 * place in the block and, when given a title, shows that block's heading.
 */
package com.zennotec.susong51.mobile.activity.lxfg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.activity.BaseActivity;
import com.zennotec.susong51.mobile.logic.LxfgLogic;
import com.zennotec.susong51.mobile.pojo.LxfgHfxxVO;
import com.zennotec.susong51.mobile.pojo.LxfgVO;
import com.zennotec.susong51.mobile.utils.StringUtils;

import java.util.List;

@EActivity(R.layout.lxfg_activity_detail)
public class LxfgDetailAct extends BaseActivity {

	@ViewById(R.id.lxfg_detail_parent)
	ViewGroup parent;
	@Bean
	LxfgLogic lxfgLogic;
	/**
	 * Created in initActionBar and reused to inflate every block and row.
	 */
	LayoutInflater lytInf;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	void initActionBar() {
		ActionBar actionBar = getCustomActionBar();
		setTitle(actionBar, R.string.name_lxfg_lyxq);
		showButtonBack(actionBar);
		id = getIntent().getExtras().getString("CBh");
		lytInf = LayoutInflater.from(this);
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
		// parent is not cleared first, so each call appends another full set of blocks beneath any
		// already shown.
		setAjData(vo);
		setCLyData(vo);
		setHfxxData(vo);
	}

	public void setAjData(LxfgVO vo) {
		// Inflating with a null root drops the layout_ attributes of the block's root view, so it
		// takes default params from parent; the reply blocks below set theirs explicitly.
		View ajgyView = lytInf.inflate(R.layout.item_lxfgdetail_table, null);
		TableLayout table = (TableLayout) ajgyView.findViewById(R.id.data_table);
		addRow("案号", vo.getCAjAh(), "案件信息", Position.TOP, ajgyView, table);
		addRow("承办法官", vo.getCCbfg(), null, Position.BOTTOM, ajgyView, table);
		parent.addView(ajgyView);
	}

	public void setCLyData(LxfgVO vo) {
		View ajgyView = lytInf.inflate(R.layout.item_lxfgdetail_table, null);
		TableLayout table = (TableLayout) ajgyView.findViewById(R.id.data_table);
		addRow("留言日期", vo.getCLyrq(), "留言信息", Position.TOP, ajgyView, table);
		addRow("留言标题", vo.getCTitle(), null, Position.MIDDLE, ajgyView, table);
		addRow("留言内容", vo.getCContent(), null, Position.BOTTOM, ajgyView, table);
		parent.addView(ajgyView);
	}

	public void setHfxxData(LxfgVO vo) {
		// An empty list adds no reply blocks; the list must not be null, since size() is called on
		// it.
		List<LxfgHfxxVO> hfxxList = vo.getHfxxList();
		for (int i = 0; i < hfxxList.size(); i++) {
			LxfgHfxxVO hfxx = hfxxList.get(i);
			LinearLayout ajgyView = (LinearLayout) lytInf.inflate(R.layout.item_lxfgdetail_table, null);
			TableLayout table = (TableLayout) ajgyView.findViewById(R.id.data_table);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 20-pixel bottom margin (setMargins takes pixels) separates consecutive reply
			// blocks, with full width and wrapped height.
			params.setMargins(0, 0, 0, 20);
			ajgyView.setLayoutParams(params);

			// Only the first reply block gets the heading; for i = 1 and later the title is null,
			// so addRow leaves that block's heading as inflated.
			addRow("回复法官", hfxx.getCCbfgMc(), i == 0 ? "回复信息" : null, Position.TOP, ajgyView, table);
			addRow("回复日期", hfxx.getCHfrq(), null, Position.MIDDLE, ajgyView, table);
			addRow("回复内容", hfxx.getCHfnr(), null, Position.BOTTOM, ajgyView, table);
			parent.addView(ajgyView);
		}
	}

	public void addRow(String label, String value, String title, Position position, View ajgyView, TableLayout table) {
		View row = lytInf.inflate(R.layout.item_lxfgdetail_tablerow, null);
		TextView tvLable = (TextView) row.findViewById(R.id.lable);
		TextView tvValue = (TextView) row.findViewById(R.id.value);
		// A null or blank title leaves the heading untouched; in this class only a block's first
		// row passes a title, and later rows pass null.
		if (StringUtils.isNotBlank(title)) {
			TextView tvTitle = (TextView) ajgyView.findViewById(R.id.ajdt_title);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
		// The position picks matching backgrounds for the row and its label. A block's rows go
		// TOP, then MIDDLE if any, then BOTTOM, so the two-row case block uses only TOP and
		// BOTTOM.
		switch (position) {
			case TOP:
				row.setBackgroundResource(R.drawable.corner_sel_top_style);
				tvLable.setBackgroundResource(R.drawable.corner_sel_top_style_label);
				break;
			case MIDDLE:
				row.setBackgroundResource(R.drawable.corner_sel_midd_style);
				tvLable.setBackgroundResource(R.drawable.corner_sel_midd_style_label);
				break;
			case BOTTOM:
				row.setBackgroundResource(R.drawable.corner_sel_bottom_style);
				tvLable.setBackgroundResource(R.drawable.corner_sel_bottom_style_label);
				break;
		}
		tvLable.setText(label);
		tvValue.setText(value);
		table.addView(row);
	}

	@UiThread
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	@UiThread
	public void showSignDialog(String text) {
		signDialog = ProgressDialog.show(this, null, text);
		signDialog.show();
	}

	/**
	 * Place of a row within its table block, used by addRow to choose backgrounds.
	 */
	enum Position {
		TOP, MIDDLE, BOTTOM
	}
}
