/*
 * Receives the contact-list response from MyHttpClient, turns its ResultData array into User
 * objects, writes them all to the local database through SQLiteDBUserInfo, and reports the outcome
 * to an optional Handler as message 2001. Only onSucccess does any work; onStart and onFail are
 * empty, so a failed request sends no message. Two times are kept in CommontSharedPreferences: the
 * device time after a parse with status 0, and the server's lastQueryTime, which is saved only
 * after the database update succeeds.
 */
package com.valrato.customs.callback;

import android.os.Handler;
import android.os.Message;

import com.valrato.customs.bean.User;
import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.db.SQLiteDBUserInfo;
import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserCallBack implements MyHttpClient.CallBackListener {
	/**
	 * Holds the users from the most recent parse with status 0; each such parse replaces it with a
	 * new array.
	 */
	private User[] ReturnData;
	private int ReturnStatus;
	private Handler handler;

	public GetUserCallBack(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onStart(String msg) {

	}

	@Override
	public void onSucccess(String msg, int statuscode) {
		parseJson(msg);
	}

	@Override
	public void onFail(String msg, int statuscode) {

	}

	/**
	 * Any status other than 0 skips parsing and leaves isUpdateSuccess false, so the finally block
	 * sends arg1 -1 when a handler exists. A missing key or wrong type in any element throws
	 * JSONException, which drops the whole batch, not just that entry.
	 */
	private void parseJson(String json) {
		boolean isUpdateSuccess = false;
		long lastQueryTime = 0;
		try {
			LogUtil.i(json);
			JSONObject jo = new JSONObject(json);
			ReturnStatus = jo.getInt("ResultStatus");
			if (ReturnStatus == 0) {
				LogUtil.i("获取数据成功");
				lastQueryTime =  jo.getLong("lastQueryTime");
				JSONArray array = jo.getJSONArray("ResultData");
				ReturnData = new User[array.length()];
				for (int i = 0; i < array.length(); i++) {
					User user = new User();
					user.setGUID(array.getJSONObject(i).getString("GUID"));
					user.setCUST_GUID(array.getJSONObject(i).getString("CUST_GUID"));
					user.setDUTY(array.getJSONObject(i).getString("DUTY"));
					user.setOFFICE_NAME(array.getJSONObject(i).getString("OFFICE_NAME"));
					user.setTEL_NO(array.getJSONObject(i).getString("TEL_NO"));
					user.setTEL_NET(array.getJSONObject(i).getString("TEL_NET"));
					user.setTEL_MOB(array.getJSONObject(i).getString("TEL_MOB"));
					user.setTEL_HOME(array.getJSONObject(i).getString("TEL_HOME"));
					user.setEXTEND1(array.getJSONObject(i).getString("EXTEND1"));
					user.setEXTEND2(array.getJSONObject(i).getString("EXTEND2"));
					user.setEXTEND3(array.getJSONObject(i).getString("EXTEND3"));
					user.setEXTEND4(array.getJSONObject(i).getString("EXTEND4"));
					user.setEXTEND5(array.getJSONObject(i).getString("EXTEND5"));
					user.setPOST(array.getJSONObject(i).getString("POST"));
					user.setTEL_NO2(array.getJSONObject(i).getString("TEL_NO2"));
					user.setSTATUS(array.getJSONObject(i).getString("STATUS"));
					user.setPHOTOURL(array.getJSONObject(i).getString("PHOTOURL"));
					user.setDELETE_FLAG(array.getJSONObject(i).getInt("DELETE_FLAG"));
					ReturnData[i] = user;
				}
				isUpdateSuccess = SQLiteDBUserInfo.updateAllMembers(SQLiteDBHelper.getInstance(), ReturnData);
				// Written whenever ResultStatus is 0, even when updateAllMembers returned false.
				CommontSharedPreferences.setContactsLastQueryTime(System.currentTimeMillis());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// With no handler there is nobody to notify, so only the server time is stored, and
			// only on success.
			if(handler == null && isUpdateSuccess){
				CommontSharedPreferences.setServerContactsLastQueryTime(lastQueryTime);
				return;
			}
			if(isUpdateSuccess){
				LogUtil.i("数据更新成功");
				// arg1 0 means the database now holds the downloaded list; arg1 -1 covers both a
				// nonzero status and a failed parse or update.
				sendMsgToTarget(2001, 0);
				CommontSharedPreferences.setServerContactsLastQueryTime(lastQueryTime);
			}else{
				sendMsgToTarget(2001, -1);
			}
		}
	}
	private void sendMsgToTarget( int what, int arg1){
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}
}
