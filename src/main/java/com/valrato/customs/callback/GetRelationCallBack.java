/*
 * Updates which department each user belongs to. It parses Relation objects from the response and
 * writes them through SQLiteDBUserInfo.updatePosition. Nothing is posted to the Handler, and
 * onFail does nothing.
 */
package com.valrato.customs.callback;

import android.os.Handler;

import com.valrato.customs.bean.Relation;
import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.db.SQLiteDBUserInfo;
import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.JSONHelper;
import com.valrato.customs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**更新用户归属部门*/
public class GetRelationCallBack implements MyHttpClient.CallBackListener {
	
	private Handler handler; 
	private Relation[] ReturnData;//接口返回数据
	private int ReturnStatus;//返回1说明成功
	
	public GetRelationCallBack(Handler handler){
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
		try {
			LogUtil.i(result);
			JSONObject jo = new JSONObject(result);
			// Uses the keys ReturnStatus and ReturnData, and treats 1 as success, unlike the 0 and
			// ResultStatus used by the other callbacks.
			ReturnStatus = jo.getInt("ReturnStatus");			
			if (ReturnStatus == 1) {
				LogUtil.i("获取数据成功");
				ReturnData = JSONHelper
						.parseArray(jo.getJSONArray("ReturnData"), Relation.class);
				SQLiteDBUserInfo.updatePosition(SQLiteDBHelper.getInstance(), ReturnData);
			}
			
		} catch (JSONException e) {
			// Parse errors are only printed; the database is left unchanged.
			e.printStackTrace();
		}
	}
}
