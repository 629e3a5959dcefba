/*
 * Request for action 2005 that sends logonName and deviceDes as form fields. Unlike the other
 * requests, the code is passed as a literal with no named constant.
 */
package com.valrato.customs.servlet;

import com.valrato.customs.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

public class UserAuth extends BaseServlet {
	public UserAuth(MyHttpClient.CallBackListener callBack) {
		super(2005, callBack);
	}

	private String logonName;
	private String deviceDes;

	public String getLogonName() {
		return logonName;
	}

	public void setLogonName(String logonName) {
		this.logonName = logonName;
	}

	public String getDeviceDes() {
		return deviceDes;
	}

	public void setDeviceDes(String deviceDes) {
		this.deviceDes = deviceDes;
	}

	@Override
	public void doWork() {
		// A field left unset is added with a null value.
		params.add(new BasicNameValuePair("logonName", logonName));
		params.add(new BasicNameValuePair("deviceDes", deviceDes));
		super.doWork();
	}

}
