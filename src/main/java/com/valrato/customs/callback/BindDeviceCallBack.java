/*
 * Handles the bind-device HTTP response and reports it to the caller's Handler as a message with
 * what 2007. arg1 is 0 on success and -1 otherwise. On success four values from ResultData are
 * saved through CommontSharedPreferences before the message is sent.
 */
package com.valrato.customs.callback;

import android.os.Handler;
import android.os.Message;

import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceCallBack implements MyHttpClient.CallBackListener {

	private Handler handler;

	public BindDeviceCallBack(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onStart(String url) {

	}

	@Override
	public void onSucccess(String result, int responeCode) {
		LogUtil.i(result);
		// Obtained before parsing so the finally block can always send it, whatever happens.
		Message msg = handler.obtainMessage();
		msg.what = 2007;
		try {
			JSONObject jo = new JSONObject(result);
			int code = jo.getInt("ResultStatus");
			// Set before the status check, so the server's text reaches the handler on success and
			// on a failure status alike.
			msg.obj = jo.getString("ResultInfo");
			if (code == 0) {
				JSONObject details = jo.getJSONObject("ResultData");
				CommontSharedPreferences.setUserGUID(details
						.getString("User_guid"));
				CommontSharedPreferences.setDISPLAY_NAME(details
						.getString("Display_name"));
				CommontSharedPreferences.setALL_PATH_NAME(details
						.getString("All_path_name"));
				CommontSharedPreferences.setPARENT_GUID(details
						.getString("Parent_guid"));
			} else {
				// Folds any nonzero status into -1; a server code of 3, for example, still arrives
				// as arg1 -1.
				code = -1;
			}
			msg.arg1 = code;
		} catch (JSONException e) {
			e.printStackTrace();
			msg.arg1 = -1;
			msg.obj = "绑定失败";
		} finally {
			msg.sendToTarget();
		}
	}

	@Override
	public void onFail(String errormsg, int responeCode) {
		// HTTP failure posts the same what and arg1 as a parse failure, with a fixed text.
		Message msg = handler.obtainMessage();
		msg.what = 2007;
		msg.arg1 = -1;
		msg.obj = "绑定失败";
		msg.sendToTarget();
	}

}
