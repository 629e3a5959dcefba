/*
 * Request for action 2002 that sends lastQueryTime as decimal text; left unset it is sent as "0".
 */
package com.valrato.customs.servlet;

import com.valrato.customs.http.MyHttpClient;

import org.apache.http.message.BasicNameValuePair;

public class GetDepartmentData extends BaseServlet {
	public static final int action = 2002;
	private long lastQueryTime;

	public long getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(long lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	public GetDepartmentData(MyHttpClient.CallBackListener callBack) {
		super(action, callBack);
	}

	@Override
	public void doWork() {
		// Concatenating with "" turns the long into text, for example 1426435200000 becomes
		// "1426435200000".
		params.add(new BasicNameValuePair("lastQueryTime", lastQueryTime + ""));
		super.doWork();
	}

}
