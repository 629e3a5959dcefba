/*
 * Request for action 2004 that sends logonName, phone_no and sms_type as form fields. MSG_TYPE,
 * also returned by getMsgType, is a fixed string that doWork does not read; sms_type is sent
 * exactly as set.
 */
package com.valrato.customs.servlet;

import com.valrato.customs.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

public class GetCodeData extends BaseServlet {
	public static final String MSG_TYPE = "bd";
	public static final int action = 2004;
	private String logonName;
	private String phone_no;
	private String sms_type;

	public String getLogonName() {
		return logonName;
	}

	public void setLogonName(String logonName) {
		this.logonName = logonName;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getSms_type() {
		return sms_type;
	}

	public void setSms_type(String sms_type) {
		this.sms_type = sms_type;
	}

	public static String getMsgType() {
		return MSG_TYPE;
	}

	public GetCodeData(MyHttpClient.CallBackListener callBack) {
		super(action, callBack);
	}

	@Override
	public void doWork() {
		// Fields are added in this order and then posted by the base class, which clears params
		// afterwards.
		params.add(new BasicNameValuePair("logonName", logonName));
		params.add(new BasicNameValuePair("phone_no", phone_no));
		params.add(new BasicNameValuePair("sms_type", sms_type));
		super.doWork();
	}

}
