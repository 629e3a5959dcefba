/*
 * Request for action 2008 that adds no fields, so doWork posts an empty form.
 */
package com.valrato.customs.servlet;

import com.valrato.customs.http.MyHttpClient;

public class GetNewsPictureUrl extends BaseServlet {

	public GetNewsPictureUrl(MyHttpClient.CallBackListener callBack) {
		super(2008, callBack);
	}

	@Override
	public void doWork() {
		super.doWork();
	}

}
