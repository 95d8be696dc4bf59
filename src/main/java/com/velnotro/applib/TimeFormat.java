/*
 * Static helpers that format epoch times and compare them with now, using the device clock and
 * default time zone. GetTimeDifferenceString takes seconds, while the other methods take
 * milliseconds.
 */
package com.velnotro.applib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {
	
	//現在時間_1970/1/1起算到現在的毫秒數
	public static long GetNowTimeInMillis(){		
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}
	
	//取得所給定時間的毫秒數
	public static long GetTimeInMillis(Calendar c){
		return c.getTimeInMillis();
	}
	
	//取得現在與某時間點(秒)差值_顯示字串
	public static String GetTimeDifferenceString(long old){
		// Converts now to seconds to match old. The branches then pick the largest unit; for
		// example, a 7200-second gap gives 2 hours, and exactly 86400 falls to the hours branch as
		// 24.
		long thisTime=GetNowTimeInMillis()/1000;
		
		//取出時間差值秒數
		long dateDiff = thisTime-old; 
		
		String dateStr;
		
		//上一則時間超過三天：顯示幾年/月/日
		if(dateDiff > 86400*3){ 
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINESE);
			dateStr = format.format(new Date(old*1000));
		}
		//上一則時間超過24小時：顯示幾天前
		else if(dateDiff > 86400){ 
			dateStr = String.valueOf((int)(dateDiff/86400)) + "天前";
		}
		//上一則時間超過一小時：顯示幾小時前
		else if(dateDiff > 3600){ 
			dateStr = String.valueOf((int)(dateDiff/3600)) + "小時前";
		}
		//上一則時間超過分鐘：顯示幾分鐘前
		else if(dateDiff > 60){ 
			dateStr = String.valueOf((int)(dateDiff/60)) + "分鐘前";
		}
		//否則表示上一則時間在一分鐘內
		else{ 
			// Also covers negative gaps, so a time in the future shows as within one minute.
			dateStr = "1分鐘內";
		}
		
		return dateStr;
	}   
	
	//是否在一小時內
	public static boolean IsInHour(long old){
		long nowTime=GetNowTimeInMillis();
		
		if(nowTime-old>3600*1000){
			return false;
		}else{
			return true;
		}
	}
	
	public static String GetTimeString(long old){
		
		SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.CHINESE);
		return format.format(new Date(old));
	} 
	
	public static String GetDateString(long old){
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINESE);
		return format.format(new Date(old));
	} 
	
	//是否當天
	public static boolean isToday(long old){
		long nowTime=GetNowTimeInMillis();

		SimpleDateFormat formatNow = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINESE);
		String nowDate=formatNow.format(new Date(nowTime));
		
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINESE);
		String timeDate=formatTime.format(new Date(old));
		// Comparing formatted yyyy/MM/dd strings tests for the same calendar day in the default
		// time zone, not for a 24-hour window.
		if(nowDate.equals(timeDate)){
			return true;
		}else{
			return false;
		}	
	} 
	
	public static boolean isSameYear(long old){
		long nowTime=GetNowTimeInMillis();
		
		Date date1=new Date(nowTime);
		Date date2=new Date(old);
		
		// getYear returns years since 1900 in the default time zone; only equality is compared, so
		// the offset does not matter.
		if(date1.getYear()== date2.getYear()){
			return true;
		}else{
			return false;
		}
		
	}
}
