/*
 * Runs one HTTP exchange on whatever thread executes it and reports the outcome through a
 * CallBackListener. A constructor fixes the request kind and the target URL, and takes either a
 * list of name-value pairs or a single string. run then dispatches on the kind: GET and OTHER send
 * a query-string GET through HttpURLConnection, POST sends a URL-encoded form, and UPLOAD posts
 * the file whose path is the string argument as multipart data. Each request method stores the
 * status code and body in fields before calling onSucccess or onFail. A code of 0 passed to onFail
 * marks a thrown exception rather than a server reply.
 */
package com.valrato.customs.http;

import com.valrato.customs.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * An instance is meant to run once: result starts empty and the list GET appends to it, so a
 * second run of the same object would put the earlier body in front of the new one.
 */
public class MyHttpClient implements Runnable{

	private static final String TAG = "MyHttpClient";
	
	/**
	 * 标示get请求下载
	 */
	public static final int GET = 1;
	/**
	 * 标示post请求下载
	 */
	public static final int POST = 2;
	
	/**
	 * 标示文件上传
	 */
	public static final int UPLOAD = 3;
	
	/**
	 * 标示其它请求
	 */
	public static final int OTHER = 4;
	
	private String fileUrl;

	/**
	 * 下载类型
	 */
	private int type;
	
	/**
	 * 下载地址
	 */
	private String url;
	
	/**
	 * Holds the local file path that UPLOAD sends; the list-based constructor leaves it null.
	 */
	private String strparams;
	
	/**
	 * Name-value pairs used by GET, OTHER and POST; null when the string constructor was used.
	 */
	private List<BasicNameValuePair> params;
	
	/**
	 * Starts empty; the HttpURLConnection GET concatenates each body line onto it.
	 */
	private String result = "";
	
	/**
	 * 当前状态码
	 */
	private int responeCode;
	/**
	 * Never null: both constructors reject a null listener before setting any other field.
	 */
	private CallBackListener listener;
	
	public MyHttpClient(int type, String url,String strparams,CallBackListener listener){
		if(listener == null)
			throw new IllegalArgumentException("listener 不能为null");
		
		this.type = type;
		if(!url.startsWith("http"))
			url = "http://" + url;
		this.url = url;
		this.strparams = strparams;
		this.listener = listener;
	}
	
	public MyHttpClient(int type, String url,List<BasicNameValuePair> params,CallBackListener listener){
		if(listener == null)
			throw new IllegalArgumentException("listener 不能为null");
		
		this.type = type;
		if(!url.startsWith("http"))
			url = "http://" + url;
		this.url = url;
		this.params = params;
		this.listener = listener;
	}
	
	public interface CallBackListener {
		/**
		 * 开始下载
		 * 
		 * @param url
		 */
		void onStart(String url);

		/**
		 * 下载成功
		 * 
		 * @param result
		 * @param responeCode
		 * 
		 */
		void onSucccess(String result, int responeCode);

		/**
		 * 下载失败
		 * 
		 * @param errormsg
		 */
		void onFail(String errormsg, int responeCode);
	}
	
	@Override
	public void run() {
		LogUtil.i(TAG, "HTTP is running");
		
		initHttp();
		
		// An unknown type reaches default, and neither listener method is called.
		switch (type) {
			case GET:
				get(url, params, listener);
				break;
				
			case POST:
				post(url, params, listener);
				break;
				
			case UPLOAD:
				// 上传时本地文件路径通过字符串参数传入
				uploadFile(url, strparams, listener);
				break;
				
			// OTHER takes exactly the same path as GET.
			case OTHER:
				get(url, params,listener);
				break;

			default:
				break;
		}
	}
	
	private void initHttp(){
		// 设置请求参数
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
		HttpConnectionParams.setSoTimeout(httpParams, 50000);
	}
	
	private void get(String url, String params,CallBackListener listener){
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url + params);
			httpGet.addHeader("Content-Type", "application/json");
			LogUtil.i(TAG, "URL路径 === "+ url+params);
            HttpResponse response = httpClient.execute(httpGet);
            responeCode = response.getStatusLine().getStatusCode();
            if(responeCode == HttpStatus.SC_OK){
            	HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                listener.onSucccess(result,responeCode);
            } else {
            	HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
               listener.onFail(result+",服务端返回状态："+responeCode,responeCode);
            }
		} catch(Exception e){
			listener.onFail(e.toString(),0);
		}
	}
	
	private void get(String url, List<BasicNameValuePair> params,CallBackListener listener){
		try {
			
			// The query is the pairs form-encoded as UTF-8 after a '?', e.g. [a=1, b=x y] gives
			// url?a=1&b=x+y; an empty list leaves a bare trailing '?'.
			URL geturl = new URL(url+"?"+ URLEncodedUtils.format(params, "UTF-8"));
			HttpURLConnection conn =(HttpURLConnection) geturl.openConnection();
			// Allows 15 s to connect and 8 s between reads; exceeding either throws, and the catch
			// reports it with code 0.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(8000);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type","text/html");
			conn.setRequestProperty("Accept-Charset","UTF_8");
			conn.setRequestProperty("contentType","UTF_8");
			conn.connect();
			// The status is read first so it can be reported. For statuses of 400 and above
			// getInputStream throws, so those replies reach onFail through the catch with code 0
			// rather than the else branch.
			responeCode = conn.getResponseCode();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String lines;
			// readLine drops line breaks, so a multi-line body arrives joined into one line.
			while((lines=br.readLine())!=null){
				result += lines;
			}
			if(responeCode == HttpStatus.SC_OK){
                listener.onSucccess(result,responeCode);
            } else {
                listener.onFail((result == null ? "数据获取失败":result)+",服务端返回状态："+responeCode,responeCode);
            }
			conn.disconnect();
			
		} catch(Exception e){
			listener.onFail(e.toString(),0);
		}
	}
	
	private void post(String url, List<BasicNameValuePair> params,CallBackListener listener){
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// 6 * 10000 ms = 60 s allowed to establish the connection.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,6 * 10000);
			HttpPost post = new HttpPost(url);
			// The pairs go in the request body as an application/x-www-form-urlencoded form.
			post.setEntity(new UrlEncodedFormEntity(params));
			LogUtil.i(TAG, "URL路径 === "+ url);
			HttpResponse response = httpClient.execute(post);
			LogUtil.i(TAG, "response.getStatusCode: "+ response.getStatusLine().getStatusCode());
			responeCode = response.getStatusLine().getStatusCode(); 
			if(responeCode == HttpStatus.SC_OK){
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                listener.onSucccess(result,responeCode);
            } else {
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity); 
                LogUtil.i(result);
                // The server's error body is only logged; the caller receives a fixed failure text
                // followed by the status code.
                result = "数据下载失败";
                listener.onFail(result+",服务端返回状态："+responeCode,responeCode);
            }
		} catch (Exception e) {
			listener.onFail(e.toString(),0);
		}
	}
	
	/**
	 * 上传文件
	 */
	private void uploadFile(String serverUrl, String fileUrl,CallBackListener listener){
		HttpClient httpClient = HttpClientHelper.getHttpClient();
		HttpPost httpPost = new HttpPost(serverUrl);
		try {
			// 创建待处理的文件
			FileBody file = new FileBody(new File(fileUrl));
			
			// 设置传送的内容
			MultipartEntity reqEntity = new MultipartEntity();
			// The server receives the file as a single multipart part named "file".
			reqEntity.addPart("file", file);
			httpPost.setEntity(reqEntity);
			// 发送请求
			HttpResponse response = httpClient.execute(httpPost);
			
			responeCode = response.getStatusLine().getStatusCode(); 
			if(responeCode == HttpStatus.SC_OK){
				// Only the status decides success; the response body is not read, and the caller
				// gets a fixed text.
				listener.onSucccess("文件上传成功",responeCode);
            } else {
                listener.onFail("文件上传失败,服务端返回状态："+responeCode,responeCode);
            }
		} catch (Exception e) {
			listener.onFail(e.toString(),0);
		} finally{
			// In finally, so the request is aborted on every exit path: after success, after a
			// failure status, and after an exception.
			httpPost.abort();
		}
	}
}
