/*
 * Formats a millisecond timestamp as an eight-digit yyyyMMdd string in the default time zone. For
 * example, 0L in UTC gives "19700101".
 */
package com.valrato.customs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataFormatUtil {
	public static String getStrDate(long lTime){
		Date nowTime = new Date(lTime);  
	    // A new formatter per call avoids sharing one SimpleDateFormat, which is not thread-safe,
	    // between threads.
	    SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMdd");  
	    String date = sdFormatter.format(nowTime);  
	    return date;
	}
}
