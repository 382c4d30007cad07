/*
 * Converts a 30-character date string into a display label relative to now: a formatted date when
 * it is a day or more old, otherwise hours, minutes or a fixed label.
 */
package com.nineoldandroids.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public  static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * sina.com.cnformat
	 * Wed Jun 08 09:44:35 +0800 2011
	 * Fri Apr 20 08:14:53 +0800 2012
	 * */
	public static String getCreateAt(String created_at){
		String ret="";
		if(created_at==null){
			return "\u672a\u77e5";
		}
		try {
			if(created_at.length()!=30){ 
				Log.e("DateUtil", "Date format is incorrect, the invalid value is: "+created_at);
				return created_at;
			}
			
			Date date = new Date(created_at);
			long now = System.currentTimeMillis();
			// Example: 7,200 seconds ago gives day 0 and hour 2, so the hour branch wins; if
			// parsing throws, ret stays empty.
			Long timediff = (now - date.getTime())/1000;
			long day = timediff/86400;
			long hour = timediff/3600;
			long min = timediff/60;
			if(day>0){
				ret= sdf.format(date);
			}else if(hour>0){
				ret=hour+"\u5c0f\u65f6\u524d";
			}else if(min>0){
				ret=min+"\u5206\u949f\u524d";
			}else{
				ret="\u521a\u521a";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
