/*
 * Answers the action "User" with a fixed file URL for an image bundled in the app's assets,
 * delivered to the page on the UI thread.
 */
package com.valrato.customs.plugin;

import android.content.ContentResolver;
import android.util.Log;

import com.valrato.customs.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UserPlugin extends CordovaPlugin {
	private static final String TAG = "User";

	private CallbackContext mCallbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// The callback is kept in a field so the UI-thread runnable in onSuccess can reach it, and
		// it is cleared after one answer. Every action returns true, but only "User" gets a reply.
		mCallbackContext = callbackContext;
		
		Log.i(TAG, "获取头像");
		if(action.equals(TAG)){
			onSuccess(ContentResolver.SCHEME_FILE+"://" + "/android_asset/pic/news_home2.jpg");
		}

		return true;
	}
	
	private void onSuccess(final String msg){
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "success == " + msg);
				if(null != mCallbackContext) {
					mCallbackContext.success(msg);
					mCallbackContext = null;
				}
			}
		});
	}
}
