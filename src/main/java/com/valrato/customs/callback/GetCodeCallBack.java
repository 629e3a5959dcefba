/*
 * Pulls a verification code out of the SMS text in the server response and posts it to the Handler
 * as a message with what 2004. arg1 carries ResultStatus unchanged. On status -1, obj is the
 * ResultInfo string. On any other status, ResultInfo must be an object holding SMSMsg.
 */
package com.valrato.customs.callback;

import android.os.Handler;
import android.os.Message;

import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeCallBack implements MyHttpClient.CallBackListener {

	private static final String TAG = GetUserCallBack.class.getSimpleName();
	
	private Handler handler;

	public GetCodeCallBack(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onStart(String url) {
		LogUtil.d(TAG, "http onStart");
	}

	@Override
	public void onSucccess(String result, int responeCode) {
		LogUtil.d(TAG, "http onSucccess,服务端返回数据：" + result);
		Message msg = handler.obtainMessage();
		msg.what = 2004;
		try {
			JSONObject jo = new JSONObject(result);
			int resultStatus = jo.getInt("ResultStatus");
			// Copied raw, so statuses such as 0 or 1 both take the extraction branch below.
			msg.arg1 = resultStatus;
			if (resultStatus == -1) {
				msg.obj = jo.getString("ResultInfo");
			} else {
				String message = jo.getJSONObject("ResultInfo").getString("SMSMsg");
				
				//获取验证码
				int index = message.indexOf("短信验证码");
				// When the marker is absent obj stays null, yet the message is still sent with the
				// server status in arg1.
				if (index != -1) {
					// Skips the 5-character marker plus one more character, then takes 7
					// characters; for example, a marker at index 10 gives characters 16 to 22. A
					// shorter message gives what is left of it.
					msg.obj = message.subSequence(Math.min(index + 6, message.length()),
							Math.min(index + 13, message.length()));
					LogUtil.e(TAG, "验证码已获取");
				}
			}
		} catch (JSONException e) {
			LogUtil.d(TAG, e.toString());
			// Overrides any status already stored in arg1, so malformed JSON always reports -1.
			msg.arg1 = -1;
			msg.obj = "获取验证码失败";
		} finally {
			msg.sendToTarget();
		}
	}

	@Override
	public void onFail(String errormsg, int responeCode) {
		// Passing the code to obtainMessage sets what directly, matching the 2004 used on success.
		Message msg = handler.obtainMessage(2004);
		msg.arg1 = -1;
		msg.obj = "获取验证码失败";
		msg.sendToTarget();
		LogUtil.d(TAG, "http onFail");
	}

}
