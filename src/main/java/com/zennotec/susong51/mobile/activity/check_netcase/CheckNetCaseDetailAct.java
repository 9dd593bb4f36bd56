/*
 * Shows the detail of the appointment tapped in CheckNetCaseAct, read from the static
 * currentChectcase. Once the views are bound, fetchData runs in the background: a detail already
 * loaded is drawn at once, otherwise netcaseLogic.getNetcaseDetail is called first. showMsg then
 * draws it on the UI thread through updateDetailUi, which marks it loaded so that reopening the
 * same entry skips the request.
 */
package com.zennotec.susong51.mobile.activity.check_netcase;

import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.logic.CheckNetcaseLogic;
import com.zennotec.susong51.mobile.pojo.CheckNetcaseVO;
import com.zennotec.susong51.mobile.utils.NetworkStateUtils;
import com.zennotec.susong51.mobile.utils.TimeUtils;
import com.zennotec.susong51.mobile.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EActivity(R.layout.activity_search_netcase_detail)
public class CheckNetCaseDetailAct extends SherlockFragmentActivity {
	@Bean
	CheckNetcaseLogic netcaseLogic;

	@Bean
	NetworkStateUtils networkUtils = null;

	private CornerListView partyInfoListView, proofInfoListView;
	private SimpleAdapter partyInfoAdpter, proofInfoAdpter;
	private TextView susongRequst, factReason, caseState, updateTime, orderCourt;
	/**
	 * Entry being shown; copied from the shared static on each fetchData.
	 */
	CheckNetcaseVO checkNetcaseVO;

	@AfterViews
	void setupViews() {

		partyInfoListView = (CornerListView) findViewById(R.id.list_party_info);
		proofInfoListView = (CornerListView) findViewById(R.id.list_proof_info);
		susongRequst = (TextView) findViewById(R.id.susong_req);
		factReason = (TextView) findViewById(R.id.fact_reason);
		caseState = (TextView) findViewById(R.id.case_state);
		updateTime = (TextView) findViewById(R.id.update_time);
		orderCourt = (TextView) findViewById(R.id.order_court);

		// Called last so every view field is assigned before a reply can reach updateDetailUi.
		fetchData();
	}

	@Background
	void fetchData() {
		// Requires the static to be non-null, as the list's item click sets it before starting
		// this screen.
		checkNetcaseVO = CheckNetCaseAct.currentChectcase;
		if (checkNetcaseVO.getDetail().hasLoaded)
			showMsg(null, 2);
		else {
			// A null result is taken as success and the detail is drawn; an empty one shows the
			// no-more text and any other is shown as an error toast.
			String result = netcaseLogic.getNetcaseDetail(checkNetcaseVO);
			if (result == null)
				showMsg(null, 2);
			else if (result.isEmpty())
				showMsg("", 2);
			else
				showMsg(result, 1);
		}
	}

	/**
	 * Requires bgList and ygList to each hold at least one entry; thirdList may be empty. Only the
	 * first entry of each is shown.
	 */
	private void updateDetailUi() {
		List<Map<String, Object>> ListPartData = new ArrayList<Map<String, Object>>();
		// 复制后再拼接联系电话，避免重复打开详情时缓存数据被反复修改
		Map<String, Object> partmap = new HashMap<String, Object>(
				checkNetcaseVO.getDetail().bgList.get(0));
		// For example name A with lxdh 123 is displayed as A,123 under its ssdw title.
		partmap.put("name", partmap.get("name") + "," + partmap.get("lxdh"));
		ListPartData.add(partmap);
		Map<String, Object> partmap1 = new HashMap<String, Object>(
				checkNetcaseVO.getDetail().ygList.get(0));
		partmap1.put("name", partmap1.get("name") + "," + partmap1.get("lxdh"));
		ListPartData.add(partmap1);
		// 没有第三人的案件不显示第三人一行
		if (!checkNetcaseVO.getDetail().thirdList.isEmpty()) {
			Map<String, Object> partmap2 = new HashMap<String, Object>(
					checkNetcaseVO.getDetail().thirdList.get(0));
			partmap2.put("name", partmap2.get("name") + "," + partmap2.get("lxdh"));
			ListPartData.add(partmap2);
		}

		partyInfoAdpter = new SimpleAdapter(this, ListPartData,
				R.layout.netcase_info_list_item_arrow, new String[] { "ssdw",
						"name" }, new int[] { R.id.tv_item_info_title,
						R.id.tv_item_info_describ });
		partyInfoListView.setAdapter(partyInfoAdpter);

		// Proof rows are bound straight from ssclList through its type and orName keys.
		proofInfoAdpter = new SimpleAdapter(this,
				checkNetcaseVO.getDetail().ssclList,
				R.layout.netcase_info_list_item_arrow_gone, new String[] {
						"type", "orName", }, new int[] {
						R.id.tv_item_info_title, R.id.tv_item_info_describ });

		proofInfoListView.setAdapter(proofInfoAdpter);

		// Each layyInfo value is read with toString, so ssqq, aqsm, status and courtName must be
		// present, and update must hold a Long.
		susongRequst.setText(checkNetcaseVO.getDetail().layyInfo
				.get("ssqq").toString());
		factReason.setText(checkNetcaseVO.getDetail().layyInfo
				.get("aqsm").toString());
		caseState.setText(checkNetcaseVO.getDetail().layyInfo
				.get("status").toString());
		updateTime
				.setText(TimeUtils.convertTimestamp(((Long) checkNetcaseVO
						.getDetail().layyInfo.get("update")).longValue()));
		orderCourt.setText(checkNetcaseVO.getDetail().layyInfo
				.get("courtName").toString());
		// Set only after every view is filled, so hasLoaded becomes true only once drawing has
		// completed.
		checkNetcaseVO.getDetail().hasLoaded = true;
	}

	@UiThread
	void showMsg(String msg, int msgType) {
		// msg alone decides the outcome: null draws the detail, empty shows the no-more text, and
		// anything else is shown as given.
		if (msg == null) {
			updateDetailUi();
		} else if (msg.equals(""))
			Toast.makeText(this, getString(R.string.ajcx_no_more_aj),
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the shared reference so the tapped item is not held after this screen is left.
		// A screen that is only stopped, or recreated (rotation), still needs it.
		if (isFinishing())
			CheckNetCaseAct.currentChectcase = null;
	}
}
