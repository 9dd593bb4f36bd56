package com.zennotec.susong51.mobile.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static String convertNewsTime(Date newsDate) {
		long timestamp = newsDate.getTime();
		return convertTimestamp(timestamp);
	}

	/**
	 * Builds a label relative to now in the default time zone. The same day gives "HH:mm", the
	 * same year gives "M月d日" (for example "3月5日"), and any other year gives "yy-M-d".
	 */
	public static String convertTimestamp(long timestamp) {
		Date srcDate = new Date(timestamp);
		Calendar calSrc = Calendar.getInstance();
		calSrc.setTime(srcDate);

		Date now = new Date();
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(now);

		DateFormat sf;
		if (calSrc.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)) { // 同年
			if (calSrc.get(Calendar.MONTH) == calNow.get(Calendar.MONTH) &&
					calSrc.get(Calendar.DAY_OF_MONTH) == calNow.get(Calendar.DAY_OF_MONTH)) { // 同月同日
				sf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			} else {
				sf = new SimpleDateFormat("M月d日", Locale.getDefault());
			}
		} else {
			sf = new SimpleDateFormat("yy-M-d", Locale.getDefault());
		}

		return sf.format(srcDate);
	}
	
	/**
	 * The result is positive when strDate falls on today or later, because yesDate is midnight at
	 * the start of yesterday. Parsing with "yyyy-MM-dd" stops after the date, so the appended "
	 * 00:00:00" is ignored.
	 */
	@SuppressLint("SimpleDateFormat")
	private static int compareDate(String strDate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar ca = Calendar.getInstance();  
        //得到前一天  
        ca.add(Calendar.DATE, -1);  
        String yesTime = sdf.format(ca.getTime());
		Date yesDate=null;
		try {
			yesDate = sdf.parse(yesTime+" 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date.compareTo(yesDate);
     
	}
	
	/**
	 * Gives year-month-day without zero padding, with Calendar's 0-based month plus 1. For today
	 * or later it is replaced by hour:minute, the 0–23 hour and the minute padded to two digits.
	 */
	public static String lngFormatTime(Long timeLng){
		Date date = new Date(timeLng);
		   Calendar cal=Calendar.getInstance();
		   cal.setTime(date);
		   String fmTime = ""+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE);
		   System.out.println(fmTime);
		   System.out.println(compareDate(fmTime));
		   if(compareDate(fmTime) > 0){
			   fmTime = ""+cal.get(Calendar.HOUR_OF_DAY)+":"+String.format(Locale.US, "%02d", cal.get(Calendar.MINUTE));
		   }
		   return fmTime;
	}

	/**
	 * Returns false only when both dates are given and date1 is earlier than date2. Equal dates, a
	 * later date1, a null argument or one that is not a date all give true. Only the yyyy-MM-dd
	 * part is compared.
	 */
	public static boolean compareTowData(String date1,String date2){
		boolean retu = true;
		if(date1 !=null && date2 != null){
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        Date dt1 = null;
	        Date dt2 = null ;   
	        Log.i("news", date1+",,,"+date2);
	        try {
	        	dt1 = sdf.parse(date1);
	        	dt2 = sdf.parse(date2);
	        	
			} catch (ParseException e) {
				e.printStackTrace();
				return retu;
			} 
			int result = dt1.compareTo(dt2);
			if(result<0){
				retu = false;
			}
		}
		return retu;
	}
	
	
	/**
	 * Expects the dateFmt shape "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch
	 * milliseconds. Other text throws IllegalArgumentException, with the parse error as its cause.
	 */
	public static long TimeFomatLong(String time){
		Date date = null;
		try {
			  SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  date = df.parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
		return date.getTime();
		
	}
}
