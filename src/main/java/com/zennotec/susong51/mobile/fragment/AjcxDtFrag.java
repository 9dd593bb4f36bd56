/*
 * Shows one case's progress entries, taken from the case that ajCache currently holds, as
 * collapsible rows grouped into stage sections. init hands the entry list to initAjdt. initAjdt
 * files each entry into one of four lists by its getAjzt value, sorts each list newest first, and
 * calls handleItem once per list in the order AJZT_SS, AJZT_JA, AJZT_SL, AJZT_LA. That call order
 * is the top-to-bottom order of the sections in jzjdListLayout. The hasExpand field is shared
 * across all handleItem calls, so only the first row built in the whole fragment starts expanded.
 */
package com.zennotec.susong51.mobile.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache;
import com.zennotec.susong51.mobile.pojo.JzjdVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 案件详情-案件进展
 */
@EFragment(R.layout.ajcx_ajdt_main)
public class AjcxDtFrag extends Fragment {
	@Bean
	AjCache ajCache;
	@ViewById(R.id.jzjdListLayout)
	LinearLayout jzjdListLayout;
	
	/**
	 * Set by the first row handleItem builds and never cleared here, so later sections start with
	 * every row collapsed.
	 */
	private boolean hasExpand = false;
	
	/**
	 * Entries whose getAjzt matches none of these four values are not shown anywhere.
	 */
	private static final String AJZT_LA = "立案";
	private static final String AJZT_SL = "审理";
	private static final String AJZT_JA = "结案";
	private static final String AJZT_SS = "上诉";
	
	
	/**
	 * Views here are inflated with a null parent and then added by hand, which is why the
	 * InflateParams lint is suppressed.
	 */
	@SuppressLint("InflateParams")
	@AfterViews
	void init() {
		initAjdt(ajCache.getCurrentAjVO().getJzjdList());
	}
	
	private void handleItem(List<JzjdVO> jzjdList,String name){
		// An empty group adds no section at all, not even its heading.
		if (jzjdList.isEmpty()) {
			return;
		}
		ViewGroup vgContainer = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.ajcx_ajdt_jd, null);
		//初始化jd
		ViewGroup vgAjdtWrap = (ViewGroup) vgContainer.findViewById(R.id.vgAjdtWrap);
		//初始化jdItem
		for (JzjdVO jzjdVO : jzjdList) {
			final ViewGroup convertView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.ajcx_ajdt_item, null);
			// Each row toggles its own item_content between VISIBLE and GONE and flips the arrow
			// to match; a content view in any other visibility state is left as it is.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View vContent = convertView.findViewById(R.id.item_content);
					ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
					if (vContent.getVisibility() == View.VISIBLE) {
						vContent.setVisibility(View.GONE);
						imgIcon.setImageResource(R.drawable.ajdt_arrow_down);
					} else if (vContent.getVisibility() == View.GONE) {
						vContent.setVisibility(View.VISIBLE);
						imgIcon.setImageResource(R.drawable.ajdt_arrow_up);
					}
				}
			});
			
			long dtsj = jzjdVO.getDtsj();
			Calendar calendar = Calendar.getInstance();
			// getDtsj is treated as epoch milliseconds.
			calendar.setTimeInMillis(dtsj);
			
			TextView dateTop = (TextView) convertView.findViewById(R.id.dateTop);
			// Calendar.MONTH counts from zero, hence the +1: MONTH 2 with DAY_OF_MONTH 5 prints
			// "3.5".
			dateTop.setText((calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));
			TextView dateBottom = (TextView) convertView.findViewById(R.id.dateBottom);
			dateBottom.setText(calendar.get(Calendar.YEAR) + "");//年
			TextView itmeTitle = (TextView) convertView.findViewById(R.id.item_title);
			itmeTitle.setText(jzjdVO.getDtmc());
			TextView itmeContent = (TextView) convertView.findViewById(R.id.item_content);
			itmeContent.setText(jzjdVO.getDtnr());
			
			// Only the very first row across all sections opens expanded with an up arrow; every
			// other row relies on the layout's default collapsed state.
			if (!hasExpand) {
				hasExpand = true;
				itmeContent.setVisibility(View.VISIBLE);
				ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				imgIcon.setImageResource(R.drawable.ajdt_arrow_up);
			}
			
			vgAjdtWrap.addView(convertView);
		}
		TextView tvAjdtName = (TextView) vgContainer.findViewById(R.id.tvAjdtName);
		tvAjdtName.setText("案件进入" + name + "阶段");
		jzjdListLayout.addView(vgContainer);
	}
	
	private void initAjdt(List<JzjdVO> src) {
		// With no entries, a single message view replaces the sections and the list background is
		// cleared.
		if (src == null || src.isEmpty()) {
			View convertView = getActivity().getLayoutInflater().inflate(R.layout.ajcx_message, null);
			TextView msgView = (TextView) convertView.findViewById(R.id.ajcx_message);
			msgView.setText(R.string.ajcx_null_jzjd);
			jzjdListLayout.addView(convertView);
			jzjdListLayout.setBackgroundResource(android.R.color.transparent);
			return;
		}
		List<JzjdVO> las = new ArrayList<JzjdVO>();
		List<JzjdVO> sls = new ArrayList<JzjdVO>();
		List<JzjdVO> jas = new ArrayList<JzjdVO>();
		List<JzjdVO> sss = new ArrayList<JzjdVO>();
		for (JzjdVO jzjdVO : src) {
			String type = jzjdVO.getAjzt();
			if (AJZT_LA.equals(type)){
				las.add(jzjdVO);
			}else if (AJZT_SL.equals(type)){
				sls.add(jzjdVO);
			}else if (AJZT_JA.equals(type)){
				jas.add(jzjdVO);
			}else if (AJZT_SS.equals(type)){
				sss.add(jzjdVO);
			}
		}
		// All four groups are sorted with the same newest-first comparator before any section is
		// built.
		Collections.sort(sss,new AjdtCompare());
		Collections.sort(jas,new AjdtCompare());
		Collections.sort(sls,new AjdtCompare());
		Collections.sort(las,new AjdtCompare());
		handleItem(sss, AJZT_SS);
		handleItem(jas, AJZT_JA);
		handleItem(sls, AJZT_SL);
		handleItem(las, AJZT_LA);
		
	}
	
	@UiThread void showMsg(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Orders entries by getDtsj descending, so larger timestamps come first. Comparing the two
	 * values, rather than subtracting them, avoids overflow when a long difference is narrowed to
	 * an int.
	 */
	public class AjdtCompare implements Comparator<JzjdVO> {
		@Override
		public int compare(JzjdVO lhs, JzjdVO rhs) {
			return lhs.getDtsj() > rhs.getDtsj() ? -1 : (lhs.getDtsj() < rhs.getDtsj() ? 1 : 0);
		}
	}
}
