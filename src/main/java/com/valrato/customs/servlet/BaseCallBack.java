/*
 * An HTTP callback that, on success, parses the response body as JSON. It then hands the object to
 * JSONHelper.parseObject, along with itself and the class registered for its action code. Start
 * and failure events are ignored, and a body that is not valid JSON is dropped without any call.
 */
package com.valrato.customs.servlet;

import android.os.Handler;

import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.JSONHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCallBack implements MyHttpClient.CallBackListener {
	private int code;
	private String success;
	private String error;
	private JSONObject jo;
	private int action;
	private Handler handler;

	/**
	 * The action code chooses the handler class looked up in defaultHandlerClassMap on success.
	 */
	public BaseCallBack(int action) {
		this.action = action;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Action code to handler class; a code with no entry, such as 2003, passes null as the class.
	 */
	public static HashMap<Integer, Class<?>> defaultHandlerClassMap = new HashMap<Integer, Class<?>>();
	static {
		defaultHandlerClassMap.put(2002, GetDepartmentData.class);
		defaultHandlerClassMap.put(2001, GetUserData.class);
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onSucccess(String result, int responeCode) {
		parse(result);
		if (jo != null) {
			try {
				JSONHelper.parseObject(jo, this,
						defaultHandlerClassMap.get(action));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFail(String errormsg, int responeCode) {
	}

	private void parse(String result) {
		try {
			jo = new JSONObject(result);
		} catch (JSONException e) {
			// Resetting to null keeps an object parsed from an earlier response from being handled
			// a second time.
			jo = null;
		}
	}

}
