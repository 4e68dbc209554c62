/*
 * Formats the current time as text and turns a millisecond duration into a zero-padded "hh : mm :
 * ss" string.
 */
package com.allenex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class DateUtil {
	
	public static String getCurrDate(){
		 SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
         String date = sDateFormat.format(new Date());
         return date;
	}
	
	public static String getCurrChDate(){
		 SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy年MM月dd  HH:mm");
        String date = sDateFormat.format(new Date());
        return date;
	}
	
	/**
	 * Each field is the remainder inside the next larger unit, so hours stay below 24; for
	 * example, 3,725,000 ms gives hours 1, minutes 2 and seconds 5, shown as "01 : 02 : 05".
	 */
	public static String gethours(long mss) {
	    long days = mss / (1000 * 60 * 60 * 24);
	    long hours = (mss % (1000 * 60 * 60 * 24))/(1000* 60 * 60);
	    long minutes = (mss % (1000 * 60 * 60))/(1000 * 60);
	    long seconds = (mss % (1000 * 60))/1000;
	    String h = "";
	    String m = "";
	    String s = "";
	    // Values below 10 get a leading zero so that every field has two digits.
	    if (hours < 10)
	    {
	    	h = "0" + hours;
	    }
	    else
	    {
	    	h = String.valueOf(hours);
	    }
	    if (minutes < 10)
	    {
	    	m = "0" + minutes;
	    }
	    else
	    {
	    	m = String.valueOf(minutes);
	    }
	    if (seconds < 10)
	    {
	    	s = "0" + seconds;
	    }
	    else
	    {
	    	s =  String.valueOf(seconds);
	    }
	    		
	    return h + " : " + m + " : " + s;
	}
}
