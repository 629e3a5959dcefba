/*
 * Handles the account-check response for the current user. When ResultStatus is 0 it copies the
 * user's GUID, display name, path name and parent GUID into CommontSharedPreferences. Whether the
 * request succeeds or fails, it posts message 2005 to the handler, with the status in arg1 and a
 * reason text in obj on failure.
 */
package com.valrato.customs.callback;

import android.os.Handler;
import android.os.Message;

import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 用户验证回调，用于当前用户的账号验证
 * 
 *
 */
public class UserAuthCallback implements MyHttpClient.CallBackListener {
	/**
	 * Must not be null: both onSucccess and onFail call obtainMessage on it without a check.
	 */
	private Handler handler;

	public static final int action = 2005;

	public UserAuthCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onStart(String msg) {

	}

	@Override
	public void onSucccess(String msg, int statuscode) {
		LogUtil.i(msg);
		Message obtainMessage = handler.obtainMessage();
		obtainMessage.what = action;
		try {
			JSONObject jo = new JSONObject(msg);
			int code = jo.getInt("ResultStatus");
			obtainMessage.arg1 = code;
			if (code == 0) {
				JSONObject details = jo.getJSONObject("ResultData");
				CommontSharedPreferences.setUserGUID(details.getString("User_guid"));
				CommontSharedPreferences.setDISPLAY_NAME(details.getString("Display_name"));
				CommontSharedPreferences.setALL_PATH_NAME(details.getString("All_path_name"));
				CommontSharedPreferences.setPARENT_GUID(details.getString("Parent_guid"));
			} else if (code == -1) {
				// Any other nonzero status leaves obj null.
				obtainMessage.obj = jo.getString("ResultInfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obtainMessage.arg1 = -1;
			obtainMessage.obj = "登陆失败";
		} finally {
			// Sending from finally means the caller gets exactly one 2005 message, even when the
			// JSON cannot be parsed.
			obtainMessage.sendToTarget();
		}
	}

	@Override
	public void onFail(String msg, int statuscode) {
		Message obtainMessage = handler.obtainMessage();
		obtainMessage.what = action;
		obtainMessage.arg1 = -1;
		obtainMessage.obj = "登陆失败";
		obtainMessage.sendToTarget();
	}
}
