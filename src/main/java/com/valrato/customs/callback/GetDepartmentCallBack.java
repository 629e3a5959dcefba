/*
 * Refreshes the department table from the server. parseJson reads ResultStatus, builds Department
 * objects from ResultData and writes them through SQLiteDBUserInfo.updateDepartment. It then
 * records query times in CommontSharedPreferences. The Handler may be null; the update still runs,
 * and no message is posted. When a Handler is set it gets what 2002 with arg1 0 or -1. onFail does
 * nothing, so HTTP errors produce no message.
 */
package com.valrato.customs.callback;

import android.os.Handler;
import android.os.Message;

import com.valrato.customs.bean.Department;
import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.db.SQLiteDBUserInfo;
import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.JSONHelper;
import com.valrato.customs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**更新部门*/
public class GetDepartmentCallBack implements MyHttpClient.CallBackListener {
	
	private Handler handler;
	private Department[] ReturnData;//接口返回数据
	private int ReturnStatus;//返回0说明成功
	
	public GetDepartmentCallBack(Handler handler){
		this.handler = handler;
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onSucccess(String result, int responeCode) {
		parseJson(result);
	}

	@Override
	public void onFail(String errormsg, int responeCode) {
	}
	
	private void parseJson(String result) {
		boolean success = false;
		// Server-supplied time; saved only when the database update reports success.
		long lastQueryTime = 0;
		try {
			LogUtil.i(result);
			JSONObject jo = new JSONObject(result);
			ReturnStatus = jo.getInt("ResultStatus");			
			if (ReturnStatus == 0) {
				LogUtil.i("获取数据成功");
				lastQueryTime = jo.getLong("lastQueryTime");
				ReturnData = JSONHelper
						.parseArray(jo.getJSONArray("ResultData"), Department.class);
				success = SQLiteDBUserInfo.updateDepartment(
						SQLiteDBHelper.getInstance(), ReturnData);
				// Device clock time, saved after any update attempt whether it succeeded or not.
				CommontSharedPreferences.setDepLastQueryTime(System.currentTimeMillis());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// With no Handler, a success only saves the server time. A failure falls through to
			// sendMsgToTarget, which returns at its null check.
			if (handler == null && success) {
				CommontSharedPreferences.setServerLastQueryTime(lastQueryTime);
				return;
			}
			if (success) {
				sendMsgToTarget(2002, 0);
				CommontSharedPreferences.setServerLastQueryTime(lastQueryTime);
			} else {
				sendMsgToTarget(2002, -1);
			}
		}
	}

	/**
	 * Guards the null-Handler case, so parseJson can call this without checking.
	 */
	private void sendMsgToTarget(int what, int arg1) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}

}
