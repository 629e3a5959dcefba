/*
 * Request for action 2007 that sends logonName, deviceDes and checkCode as form fields. Set all
 * three before calling doWork.
 */
package com.valrato.customs.servlet;

import com.valrato.customs.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

public class BindDeviceData extends BaseServlet {
	public BindDeviceData(MyHttpClient.CallBackListener callBack) {
		// The static constant can be used here before its declaration because it is static.
		super(action, callBack);
	}

	public static final int action = 2007;
	private String logonName;
	private String deviceDes;
	private String checkCode;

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

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	@Override
	public void doWork() {
		// A field left unset is added with a null value.
		params.add(new BasicNameValuePair("logonName", logonName));
		params.add(new BasicNameValuePair("deviceDes", deviceDes));
		params.add(new BasicNameValuePair("checkCode", checkCode));
		super.doWork();
	}

}
