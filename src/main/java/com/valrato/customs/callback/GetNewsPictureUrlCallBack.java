/*
 * Turns the server's picture list into NewsPicture objects and posts them to the Handler with what
 * set to the public constant action (2008). On ResultStatus 0, obj is the list and arg1 is 0. On
 * any other status, obj is an empty string and arg1 is -1. On bad JSON, obj is the exception text.
 * onFail posts nothing, and sendToTarget does not check for a null Handler.
 */
package com.valrato.customs.callback;

import android.os.Handler;
import android.os.Message;

import com.valrato.customs.bean.NewsPicture;
import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsPictureUrlCallBack implements MyHttpClient.CallBackListener {

	private Handler handler;
	/**
	 * Public so receivers can match msg.what against it.
	 */
	public static final int action = 2008; 
	public GetNewsPictureUrlCallBack(Handler handler) {
		this.handler = handler;
	}
	@Override
	public void onStart(String url) {
		
	}

	@Override
	public void onSucccess(String result, int responeCode) {
		try {
			LogUtil.i(result);
			JSONObject jo = new JSONObject(result);
			int resultStatus = jo.getInt("ResultStatus");
			if (resultStatus == 0) {
				ArrayList<NewsPicture> newsPictures = new ArrayList<NewsPicture>();
				JSONArray array = jo.getJSONArray("ResultData");
				// Each element must carry all five string keys. One missing key jumps to the
				// catch, so no partial list is ever posted, and an empty array posts an empty
				// list.
				for (int i = 0;i < array.length();i++) {
					NewsPicture newsPicture = new NewsPicture();
					
					newsPicture.setGroups(array.getJSONObject(i).getString("groups"));
					newsPicture.setId(array.getJSONObject(i).getString("id"));
					newsPicture.setOd(array.getJSONObject(i).getString("od"));
					newsPicture.setPhoto(array.getJSONObject(i).getString("photo"));
					newsPicture.setTitle(array.getJSONObject(i).getString("title"));
					newsPictures.add(newsPicture);
				}
				sendToTarget(newsPictures, action, 0);
			} else {
				sendToTarget("", action, -1);
			}
			
		} catch (JSONException e) {
			sendToTarget(e.toString(), action, -1);
		}
	}

	@Override
	public void onFail(String errormsg, int responeCode) {
		
	}

	private void sendToTarget(Object obj, int what, int arg1) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}
}
