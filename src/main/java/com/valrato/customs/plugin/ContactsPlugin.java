/*
 * Answers three JavaScript actions with lookups on the local SQLite user and department data.
 * execute picks the lookup from the action name and passes on its string arguments. Each lookup
 * runs on Cordova's thread pool, converts its result to JSON text with JSONHelper, and wraps it in
 * a ResultStatus/ResultData envelope. It then hands the text to onSuccess, which parses it back
 * into a JSONObject and answers the callback on the UI thread.
 */
package com.valrato.customs.plugin;

import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.db.SQLiteDBUserInfo;
import com.valrato.customs.util.JSONHelper;
import com.valrato.customs.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsPlugin extends CordovaPlugin {
	private static final String TAG = "ContactsPlugin";
	
	/**
	 * 获取人员详细
	 */
	private static final String USER = "USER";
	
	/**
	 * 获取部门列表
	 */
	private static final String DEPARTMENT = "DEPARTMENT";
	
	/**
	 * 根据名称搜索用户
	 */
	private static final String SERACH_USER = "SERACH_USER";
	
	/**
	 * 顶级标识guid
	 */
	private static final String TOP_FLAG = "-1";
	
	/**
	 * 指定顶级guid
	 */
	private static final String TOP_GUID = "638B407E-C001-4F6F-82F4-145AD6620D8C";
	
	/**
	 * 执行方法
	 * 主要处理流程
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		LogUtil.i(TAG, "start");
		
		// Any other action returns false, which Cordova reports as an unknown action. The three
		// known actions return true at once, before their lookups finish.
		if(action.equals(DEPARTMENT)){
			queryDepartments(args.getString(0), callbackContext);
			
		} else if(action.equals(USER)){
			// USER needs two string arguments; a missing one makes getString throw JSONException
			// out of execute.
			queryUserDetail(args.getString(0),args.getString(1), callbackContext);
			
		} else if(action.equals(SERACH_USER)){
			queryUserByUserName(args.getString(0), callbackContext);
		} else
			return false;
 
		return true;
	}
	
	/**
	 * 获取该级别以下（子级别）部门信息（包含该级别）
	 * 
	 * @param guid 级别guid
	 */
	@SuppressWarnings("unchecked")
	private void queryDepartments(final String guid, final CallbackContext callbackContext){
		cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// Example: guid "-1" loads the department list under TOP_GUID; any other guid is
				// used as given.
				onSuccess(callbackContext, appendJson(JSONHelper.toJSON(SQLiteDBUserInfo.getDepartmentList(SQLiteDBHelper.getInstance(), (TOP_FLAG.equals(guid)? TOP_GUID:guid)))));
			}
		});
	}
	
	/**
	 * 获取人员详细
	 * 
	 * @param guid		悟空唯一标识
	 * @param cust_guid 人员guid
	 */
	private void queryUserDetail(final String guid,final String cust_guid, final CallbackContext callbackContext){
		cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				onSuccess(callbackContext, appendJson(JSONHelper.toJSON(SQLiteDBUserInfo.getUser(guid,cust_guid))));
			}
		});
	}
	
	/**
	 * 根据用户名搜索用户
	 * 
	 * @param username
	 */
	private void queryUserByUserName(final String username, final CallbackContext callbackContext){
		cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				onSuccess(callbackContext, appendJson(JSONHelper.toJSON(SQLiteDBUserInfo.getUserByUsername(SQLiteDBHelper.getInstance(), username))));
			}
		});
	}
	
	private String appendJson(String str){
		// str is inserted unquoted, so it must already be valid JSON: "[]" becomes
		// {"ResultStatus":0,"ResultData":[]}.
		return "{\"ResultStatus\":0,\"ResultData\":"  + str + "}";
	}
	
	private void onSuccess(final CallbackContext callbackContext, final String msg){
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "success == " + msg);
				if(null == callbackContext){
					LogUtil.e(TAG, "callbackContext is null");
					return;
				}
				
				try {
					// If msg does not parse as a JSON object, the exception is only printed and no
					// result is sent.
					callbackContext.success(new JSONObject(msg));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void onFails(final CallbackContext callbackContext, final String msg){
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, msg);
				
				if(null != callbackContext)
					callbackContext.error(msg);
			}
		});
	}
}
