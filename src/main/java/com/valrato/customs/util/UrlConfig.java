/*
 * Loads key-value settings once, in a static initializer that runs on the first use of the class,
 * from the XML asset urlConfig/test_url.xml. Each leaf element's text is stored under its tag name
 * in urlMap. The getters convert those strings and give "", 0, false or 0L for a missing key.
 * MyApplication.mContext must already be set when the class first loads.
 */
package com.valrato.customs.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.valrato.customs.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * URL配置,从assets中的XML文件读取
 */


public class UrlConfig {
	private static final String TAG = "URLConfig";
	public static Map<String, Object> urlMap = new HashMap<String, Object>();
	public static final boolean DEBUG = true;
	public static final String VPN_IP = "203.0.113.10";
	public static final int VPN_PORT = 4430;
	public static final String SERVER_URL = "http://172.16.12.123";
	public static final int webPort = 15822;
	/**
	 * Built at class initialization from SERVER_URL, webPort and the /news/ path.
	 */
	public static final String newPictureUrl = SERVER_URL + ":" + webPort + "/news/";
	static{
		Log.i(TAG,"开始读取URL配置文件");
		AssetManager assetManager = MyApplication.mContext.getAssets();
		InputStream inputStream = null;
		try {
			 inputStream = assetManager.open("urlConfig/test_url.xml");
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();    
	        XmlPullParser xmlPullParser = factory.newPullParser();
	        xmlPullParser.setInput(inputStream, "UTF-8");
	        int event = xmlPullParser.getEventType();
	        while(event != XmlPullParser.END_DOCUMENT){
	        	switch (event) {
	        		case XmlPullParser.START_DOCUMENT:
	        			break;
	        		case XmlPullParser.START_TAG:
	                   // Values are always stored as Strings; getInt, getBoolean and getLong parse
	                   // them. An element holding other elements, such as the root, is no value.
	                   String name = xmlPullParser.getName();
	                   String text = "";
	                   // Steps past the start tag. Text followed by an end tag marks a leaf:
	                   // <login>/api/login</login> stores "/api/login" under "login", and <a></a>
	                   // stores "". A later element with the same name overwrites an earlier one.
	                   event = xmlPullParser.next();
	                   if (event == XmlPullParser.TEXT) {
	                       text = xmlPullParser.getText();
	                       event = xmlPullParser.next();
	                   }
	                   if (event == XmlPullParser.END_TAG) {
	                       urlMap.put(name, text);
	                   }
	                   // The event has already been advanced here, so continue skips the next()
	                   // below. A nested start tag that ended this check is then handled as its
	                   // own element.
	                   continue;
	        		case XmlPullParser.END_TAG:
	        			break;
	        		default:
	        			break;
	        	}
	        	event = xmlPullParser.next();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	public static String getString(String key){
		return (urlMap.get(key) == null) ? "" : (String)urlMap.get(key);
	}
	
	public static int getInt(String key){
		// A missing key gives 0, but a stored value that is not an integer makes parseInt throw
		// NumberFormatException.
		return (urlMap.get(key) == null) ? 0 : Integer.parseInt((String)urlMap.get(key));
	}
	
	public static boolean getBoolean(String key){
		// True only for the text "true", ignoring case; any other stored value gives false.
		return (urlMap.get(key) == null) ? false : Boolean.parseBoolean((String)urlMap.get(key));
	}
	
	public static Long getLong(String key){
		// Returns a boxed Long; a non-numeric value throws NumberFormatException.
		return (urlMap.get(key) == null) ? 0L : Long.valueOf((String)urlMap.get(key));
	}
}
