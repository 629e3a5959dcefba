/*
 * Forwards HTTP requests made from JavaScript to MyHttpClient and returns the replies to the
 * calling page. execute first checks network status. It then either starts a multipart file upload
 * or, for the GET and OTHER actions, joins server and namespace into a URL and turns a JSON object
 * of parameters into name-value pairs for a query-string GET. Each request runs on Cordova's
 * thread pool, and its listener passes the outcome to onSuccess or onFails. These answer the
 * callback on the UI thread, and onSuccess can parse a successful body as a JSON object.
 */
package com.valrato.customs.plugin;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.http.MyHttpClient.CallBackListener;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 *
 *	主要实现了Get请求和文件上传
 */
public class HGRequest extends CordovaPlugin {
	
	private static final String TAG = "HGRequest";
	
	/**
	 * get方式
	 */
	private static final String GET = "GET";
	
	/**
	 * post方式
	 */
	private static final String POST = "POST";
	
	/**
	 * post方式(json数据)
	 */
	private static final String POST4JSON = "POST4JSON";
	
	/**
	 * get方式(json数据)
	 */
	private static final String GET4JSON = "GET4JSON";
	
	/**
	 * 文件上传
	 */
	private static final String UPLOADFILE = "UPLOADFILE";
	
	/**
	 * 其它方式
	 */
	private static final String OTHER = "OTHER";
	
	/**
	 * 执行方法
	 * 主要处理流程
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		LogUtil.i(TAG, "start");
		LogUtil.i(TAG, "arrat === " + args.toString());
		
		// With no network the call is answered with an error and returns true, whatever the
		// action.
		if(PublicFunction.getNetworkStatus() == CommontDataConfig.NET_ERROR)
			onFails(callbackContext, "网络未连接");
		
		else if(action.equals(UPLOADFILE)){
		
			// UPLOADFILE takes three strings: the server URL, the local file path and a third
			// string passed on to uploadFile.
			String serverUrl = args.getString(0);
			String fileUrl = args.getString(1);
			String params = args.getString(2);
			
			uploadFile(serverUrl,fileUrl,params,callbackContext);
			
		} else {
			String server = args.getString(0);
			String namespace = args.getString(1);
			String params = args.getString(2);
			boolean jsonData = args.getBoolean(3);// 是否返回json数据
			
			// A params string that is not a JSON object throws JSONException out of execute before
			// any request starts. Actions other than GET and OTHER return false.
			if(action.equals(GET)){
				get(server + namespace, new JSONObject(params), callbackContext, jsonData);
				
			} else if(action.equals(OTHER)){
				get(server + namespace, new JSONObject(params), callbackContext, jsonData);
			} else
				return false;
		}
		
		return true;
	}
	
	/**
	 * 调用get方法
	 * 
	 * @param url 请求地址
	 * @param object 请求参数
	 */
	private void get(String url, JSONObject object, CallbackContext callbackContext, boolean jsonData){
		// Converting here lets MyHttpClient use its list constructor, whose GET builds the query
		// string.
		List<BasicNameValuePair> params = jsonObjedtToMap(object);
		get(url,params,callbackContext,jsonData);
	}
	
	private void get4Json(String url, String params, CallbackContext callbackContext, boolean jsonData){
		get(url,params,callbackContext,jsonData);
	}
	
	/**
	 * 发送get请求
	 * 
	 * @param url 请求地址
	 * @param params 参数
	 */
	private void get(String url, List<BasicNameValuePair> params, final CallbackContext callbackContext, final boolean jsonData){
		
		// Type GET with the list constructor makes MyHttpClient.run take its HttpURLConnection
		// path. The listener callbacks arrive on the pool thread, and onSuccess and onFails move
		// the answer to the UI thread.
		cordova.getThreadPool().execute(new MyHttpClient(MyHttpClient.GET,url, params, new CallBackListener() {
			
			@Override
			public void onStart(String url) {
			}
			
			@Override
			public void onSucccess(String result, int responeCode) {
				onSuccess(callbackContext, jsonData, result);
			}
			
			@Override
			public void onFail(String errormsg, int responeCode) {
				onFails(callbackContext, errormsg);
			}
		}));
	}
	
	private void get(String url, String params, final CallbackContext callbackContext, final boolean jsonData){
		
		cordova.getThreadPool().execute(new MyHttpClient(MyHttpClient.GET,url, params, new CallBackListener() {
			
			@Override
			public void onStart(String url) {
			}
			
			@Override
			public void onSucccess(String result, int responeCode) {
				onSuccess(callbackContext, jsonData, result);
			}
			
			@Override
			public void onFail(String errormsg, int responeCode) {
				onFails(callbackContext, errormsg);
			}
		}));
	}
	
	/**
	 * 文件上传
	 * 
	 * @param fileUrl 上传文件本地路径
	 * @param params 		是否需要其它参数，无则为空
	 */
	private void uploadFile(String serverUrl, String fileUrl, String params, final CallbackContext callbackContext){
		
		// The file path travels in MyHttpClient's string slot, which run hands to uploadFile for
		// UPLOAD; on success the result is a fixed upload-success text.
		cordova.getThreadPool().execute(new MyHttpClient(MyHttpClient.UPLOAD,serverUrl, fileUrl, new CallBackListener() {
			@Override
			public void onStart(String url) {
			}
			
			@Override
			public void onSucccess(String result, int responeCode) {
				onSuccess(callbackContext, false, result);// 上传结果为文本
			}
			
			@Override
			public void onFail(String errormsg, int responeCode) {
				onFails(callbackContext, errormsg);
			}
		}));
	}
	
	/**
	 * 根据Object数据生成Map
	 * 
	 * @return list
	 */
	private List<BasicNameValuePair> jsonObjedtToMap(JSONObject object){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		try {
			
			// Each key becomes one pair, with its value read through getString. A JSONException
			// stops the loop, and the pairs gathered so far are returned. An empty object gives an
			// empty list and a URL ending in a bare '?'.
			Iterator<String>  iter =  object.keys();
			while(iter.hasNext()){
				String key = iter.next();
				BasicNameValuePair param = new BasicNameValuePair(key, object.getString(key));
						
				params.add(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	private List<BasicNameValuePair> arrayToMap(JSONArray args){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		JSONObject object;
		
		try {
			
			for( int i = 0; i < args.length(); i++){
				object = args.getJSONObject(i);
				if(null == object)
					break;
				
				Iterator<String>  iter =  object.keys();
				while(iter.hasNext()){
					String key = iter.next();
					BasicNameValuePair param = new BasicNameValuePair(key, object.getString(key));
							
					params.add(param);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	private JSONObject arrayToJsonObject(JSONArray args){
		JSONObject object1 = new JSONObject();
		JSONObject object2 = new JSONObject();
		
		try {
			
			for( int i = 0; i < args.length(); i++){
				object1 = args.getJSONObject(i);
				if(null == object1)
					break;
				
				Iterator<String>  iter =  object1.keys();
				while(iter.hasNext()){
					String key = iter.next();
					
					object2.accumulate(key, object1.get(key));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i(object2.toString());
		return object2;
	}
	
	private void onSuccess(final CallbackContext callbackContext, final boolean jsonData, final String msg){
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "success == " + msg);
				if(null == callbackContext){
					LogUtil.e(TAG, "callbackContext is null");
					return;
				}
				
				// When jsonData is true, the body must parse as a JSON object; a body that does
				// not parse is sent to the error callback as raw text instead. When it is false,
				// the body is passed on as a plain string.
				if(jsonData){
					try {
						callbackContext.success(new JSONObject(msg));
					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error(msg);// 返回的不是json数据
					}
				} else
					callbackContext.success(msg);
			}
		});
	}
	
	private void onFails(final CallbackContext callbackContext, final String msg){
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, msg);
				
				// A null callback is skipped silently here, while onSuccess logs it.
				if(null != callbackContext)
					callbackContext.error(msg);
			}
		});
	}
}
