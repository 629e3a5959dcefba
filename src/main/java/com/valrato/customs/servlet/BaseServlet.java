/*
 * Base for request objects. Subclasses add form fields to params, then call doWork, which posts
 * them on a new thread to the configured server_url plus the path mapped for the action code. When
 * the network is unavailable it calls onFail with code 0 instead. Either way params is then
 * replaced by a new empty list, so each call sends only what was added since the last one.
 */
package com.valrato.customs.servlet;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.http.MyHttpClient;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BaseServlet {
	private int action;
	protected List<BasicNameValuePair> params;
	private MyHttpClient.CallBackListener callBack;

	public BaseServlet(int action, MyHttpClient.CallBackListener callBack) {
		params = new ArrayList<BasicNameValuePair>();
		this.action = action;
		this.callBack = callBack;
	}

	public void doWork() {
		// The network check and any onFail call run on the caller's thread; only the request
		// itself runs on the new thread.
		if (PublicFunction.getNetworkStatus() != CommontDataConfig.NET_ERROR) {
			new Thread(new MyHttpClient(MyHttpClient.POST, UrlConfig.getString("server_url") + addressMap.get(action),
					params, callBack)).start();
		} else {
			callBack.onFail("网络不可用", 0);
		}
		params = new ArrayList<BasicNameValuePair>();
	}
	
	/**
	 * Action code to path. An unmapped code concatenates as the text "null" onto the URL.
	 */
	public static HashMap<Integer, String> addressMap = new HashMap<Integer, String>();

	static {
		addressMap.put(2002, "/custom/getCustBase");
		addressMap.put(2001, "/custom/getUserInfo");
		addressMap.put(2003, "/hphg/contact/getdepartmentrelation");
		addressMap.put(2004, "/custom/general/GetVerifyCode");
		addressMap.put(2005, "/custom/general/GetUserInfo");
		addressMap.put(2007, "/custom/general/BindDevice");
		addressMap.put(2008, "/custom/getPhotoNews");
	}
}
